/*
 * Holds a title and an image resource id for one list row; toString returns the title, so any view
 * that renders items through toString shows it.
 */
package app.velvelio;

public class RowItem {
 
    private int ImageId;
    private String Title;
     
    public RowItem(String Title, int ImageId) {
        this.Title = Title;
        this.ImageId = ImageId;
    }
    public String getTitle() {
        return Title;
    }
    public void setTitle(String title) {
        this.Title = title;
    }
    public int getImageId() {
        return ImageId;
    }
    public void setImageId(int imageId) {
        this.ImageId = imageId;
    }

    @Override
    public String toString() {
        return Title;
    }
}

/*
 * Groups osmdroid Marker items under one GeoPoint center, with an optional Marker that stands for
 * the whole group. Items are only appended and read by index; the center and group marker are set
 * separately and are never derived from the items.
 */
package app.velvelio.util;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;

public class StaticCluster {
    /**
     * Kept in insertion order; getItem throws for any index outside 0 to getSize() - 1.
     */
    protected final ArrayList<Marker> mItems;
    protected GeoPoint mCenter;
    protected Marker mMarker;
    public StaticCluster(GeoPoint center){
        mItems = new ArrayList<Marker>();
        mCenter = center;
    }
    public void setPosition(GeoPoint coord){
        mCenter = coord;
    }
    public GeoPoint getPosition(){
        return mCenter;
    }
    public int getSize(){ return mItems.size(); }
    public Marker getItem(int index){ return mItems.get(index); }
    public boolean add(Marker t) {
        return mItems.add(t);
    }
    public void setMarker(Marker marker){
        mMarker = marker;
    }
    public Marker getMarker()
    {
        return mMarker;
    }
}

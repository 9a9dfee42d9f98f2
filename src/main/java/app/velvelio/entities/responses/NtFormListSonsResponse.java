/*
 * Holds one child entry of a list element, the child list id and the hijo_mayor value;
 * NtFormListResponse keeps such entries both singly and as a list.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement
public class NtFormListSonsResponse {
    private int hijo_list_id;
    private int hijo_mayor;

    public int getHijo_list_id() {
        return hijo_list_id;
    }

    public void setHijo_list_id(int hijo_list_id) {
        this.hijo_list_id = hijo_list_id;
    }

    public int getHijo_mayor() {
        return hijo_mayor;
    }

    public void setHijo_mayor(int hijo_mayor) {
        this.hijo_mayor = hijo_mayor;
    }
}

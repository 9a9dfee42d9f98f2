package app.velvelio.location;

import android.location.Address;

public class GeoSearchResult {

    private Address address;

    public GeoSearchResult(Address address) { this.address = address; }

    /**
     * With getMaxAddressLineIndex() of 1 and lines A and B, this builds "A, " then "B, ", and the
     * trim gives "A, B".
     */
    public String getFullAddress() {
        String val = address.getAddressLine(0) + ", ";

        for(int i = 1; i <= address.getMaxAddressLineIndex(); i++) { val += address.getAddressLine(i) + ", "; }

        // val always ends in ", ", so cutting two characters never fails.
        val = val.substring(0, val.length()-2);
        return val;
    }

    public Address getAddress() { return address; }

    @Override
    public String toString() {
        // The feature name, when present, comes first; address lines follow with no separator.
        String val = (address.getFeatureName() != null ? address.getFeatureName() + ", " : "");
        for(int i = 0; i <= address.getMaxAddressLineIndex(); i++)
        {
            val += address.getAddressLine(i);
        }
        return val;
    }
}

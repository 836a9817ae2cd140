// Stand-in for the AWS SDK's Region: wraps a Regions value; the local storage stand-in keeps every region in one folder.
package com.amazonaws.regions;

public class Region {

    private final Regions region;

    private Region(Regions region) {
        this.region = region;
    }

    public static Region getRegion(Regions region) {
        return new Region(region);
    }
}

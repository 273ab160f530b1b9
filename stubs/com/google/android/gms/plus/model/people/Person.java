// Stand-in for Google Play services' Plus Person: the profile of the signed-in user.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();

    String getDisplayName();

    Cover getCover();

    Image getImage();

    String getUrl();

    int getGender();

    interface Cover {
        boolean hasCoverPhoto();

        CoverPhoto getCoverPhoto();

        interface CoverPhoto {
            String getUrl();
        }
    }

    interface Image {
        String getUrl();
    }
}

package com.dalvitia.utils;

/**
 * A place suggested for the location field; the field shows its name.
 */
public class AutocompletePlace {

    private String name = "";
    private String photoReference = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoReference(String photoReference) {
        this.photoReference = photoReference;
    }

    /**
     * The dropdown row and the completed text both come from toString, so it gives just the name.
     */
    @Override
    public String toString() {
        return name;
    }
}

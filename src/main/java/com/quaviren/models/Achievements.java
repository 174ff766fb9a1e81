/*
 * Serializable holder for one achievement's id, name, image name, point value, description and
 * type, with a getter and setter for each and a toString that prints all six.
 */
package com.quaviren.models;

import java.io.Serializable;

public class Achievements implements Serializable {

    /**
     * A fixed version id keeps earlier serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String Id;
    private String Name;
    private String Imagename;
    private int Points;
    private String Description;
    private String Type;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getImagename() {
        return Imagename;
    }

    public void setImagename(String imagename) {
        Imagename = imagename;
    }

    public int getPoints() {
        return Points;
    }

    public void setPoints(int points) {
        Points = points;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    /**
     * Null fields print as the text null rather than failing.
     */
    @Override
    public String toString() {
        return "Achievements [Id=" + Id + ", Name=" + Name + ", Imagename="
                + Imagename + ", Points=" + Points + ", Description="
                + Description + ", Type=" + Type + "]";
    }


}

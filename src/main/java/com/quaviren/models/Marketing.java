/*
 * Plain serializable record of seven text fields, each with a getter and a setter, and a toString
 * that lists them all. Nothing is validated or converted, so Isopen and the two timestamps stay as
 * strings whose format is up to the caller.
 */
package com.quaviren.models;

import java.io.Serializable;

public class Marketing implements Serializable {
	/**
	 * Fixed at 1 so that serialized copies still read back after the class changes, as long as
	 * those changes stay serialization-compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String Id;
	private String Name;
	private String Description;
	private String Extra;
	private String CreatedAt;
	private String UpdatedAt;
	private String Isopen;

    public String getId() {
		return Id;
	}
	public void setId(String id) {
		this.Id = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		this.Name = name;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		this.Description = description;
	}
	public String getExtra() {
		return Extra;
	}
	public void setExtra(String extra) {
		this.Extra = extra;
	}
	public String getCreatedAt() {
		return CreatedAt;
	}
	public void setCreatedAt(String createdAt) {
		this.CreatedAt = createdAt;
	}
	public String getUpdatedAt() {
		return UpdatedAt;
	}
	public void setUpdatedAt(String updatedAt) {
		this.UpdatedAt = updatedAt;
	}




    public String getIsopen() {
		return Isopen;
	}
    public void setIsopen(String isopen) {
		this.Isopen = isopen;
	}

	@Override
	public String toString() {
		return "Marketing [Id=" + Id + ", Name=" + Name + ", Description="
				+ Description + ", Extra=" + Extra + ", CreatedAt="
				+ CreatedAt + ", UpdatedAt=" + UpdatedAt + ", Isopen=" + Isopen +"]";
	}
    
   
}

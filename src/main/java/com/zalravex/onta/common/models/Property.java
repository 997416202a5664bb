/*
 * Data holder for a property's address, coordinates, size and features, plus its owner. All fields
 * are nullable wrappers, and the final accessors only store and return values. No field is derived
 * from another or checked against a range, so any consistency between related values is up to the
 * caller.
 */
package com.zalravex.onta.common.models;

public class Property extends BaseEntity {

    /**
     * Null until set; nothing here assigns it.
     */
    private Long id;
    private String street;
    private Long areaId;
    private String city;
    /**
     * An Integer, while city is a String and the country is referenced by countryId.
     */
    private Integer region;
    private Long countryId;
    private String postalCode;
    /**
     * Latitude and longitude are set separately; nothing here checks they lie within valid
     * coordinate ranges.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Width and depth are plain Doubles with no unit set here, and no area is computed from them.
     */
    private Double width;
    private Double depth;
    private String note;
    /**
     * This id and the owner object below are independent, so setting one does not update the
     * other.
     */
    private Long ownerId;
    /**
     * An Integer here, while Room stores its floor as a Long.
     */
    private Integer floor;
    private String description;
    private Integer bedrooms;
    private Integer bathrooms;
    private Integer parkingSpaces;
    /**
     * Stored as given with no range check.
     */
    private Integer yearBuilt;

    /**
     * An Item reference, null until setOwner is called.
     */
    private Item owner;
    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final void setId(Long id) {
        this.id = id;
    }

    public final Long getId() {
        return id;
    }

    public final void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public final Double getLatitude() {
        return latitude;
    }

    public final void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public final Double getLongitude() {
        return longitude;
    }

    public final void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public final Long getAreaId() {
        return areaId;
    }

    public final void setStreet(String street) {
        this.street = street;
    }

    public final String getStreet() {
        return street;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getCity() {
        return city;
    }

    public final void setRegion(Integer region) {
        this.region = region;
    }

    public final Integer getRegion() {
        return region;
    }

    public final void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public final Long getCountryId() {
        return countryId;
    }

    public final void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public final String getPostalCode() {
        return postalCode;
    }

    public final void setFloor(Integer floor) {
        this.floor = floor;
    }

    public final Integer getFloor() {
        return floor;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setWidth(Double width) {
        this.width = width;
    }

    public final Double getWidth() {
        return width;
    }

    public final void setDepth(Double depth) {
        this.depth = depth;
    }

    public final Double getDepth() {
        return depth;
    }

    public final void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public final Long getOwnerId() {
        return ownerId;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final String getNote() {
        return note;
    }

    public final void setBedrooms(Integer bedrooms) {
        this.bedrooms = bedrooms;
    }

    public final Integer getBedrooms() {
        return bedrooms;
    }

    public final void setBathrooms(Integer bathrooms) {
        this.bathrooms = bathrooms;
    }

    public final Integer getBathrooms() {
        return bathrooms;
    }

    public final void setParkingSpaces(Integer parkingSpaces) {
        this.parkingSpaces = parkingSpaces;
    }

    public final Integer getParkingSpaces() {
        return parkingSpaces;
    }

    public final void setYearBuilt(Integer yearBuilt) {
        this.yearBuilt = yearBuilt;
    }

    public final Integer getYearBuilt() {
        return yearBuilt;
    }

    public final void setOwner(Item owner) {
        this.owner = owner;
    }

    public final Item getOwner() {
        return owner;
    }

    // </editor-fold>


}

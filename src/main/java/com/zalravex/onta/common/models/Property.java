package com.zalravex.onta.common.models;

public class Property extends BaseEntity {

    private Long id;
    private String street;
    private Long areaId;
    private String city;
    private Integer region;
    private Long countryId;
    private String postalCode;
    private Double latitude;
    private Double longitude;
    private Double width;
    private Double depth;
    private String note;
    private Long ownerId;
    private Integer floor;
    private String description;
    private Integer bedrooms;
    private Integer bathrooms;
    private Integer parkingSpaces;
    private Integer yearBuilt;

    private Item owner;
    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public final void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public final void setStreet(String street) {
        this.street = street;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setRegion(Integer region) {
        this.region = region;
    }

    public final void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public final void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public final void setFloor(Integer floor) {
        this.floor = floor;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescriptionText(String description) {
        this.description = description;
    }

    public final void setWidth(Double width) {
        this.width = width;
    }

    public final void setDepth(Double depth) {
        this.depth = depth;
    }

    public final void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final void setBedrooms(Integer bedrooms) {
        this.bedrooms = bedrooms;
    }

    public final void setBathrooms(Integer bathrooms) {
        this.bathrooms = bathrooms;
    }

    public final void setParkingSpaces(Integer parkingSpaces) {
        this.parkingSpaces = parkingSpaces;
    }

    public final void setYearBuilt(Integer yearBuilt) {
        this.yearBuilt = yearBuilt;
    }

    public final void setOwner(Item owner) {
        this.owner = owner;
    }

    // </editor-fold>


}

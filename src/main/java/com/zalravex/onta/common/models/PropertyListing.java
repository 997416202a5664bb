/*
 * Mutable record of one property listing: ids for the listing, owner, area, agency and category,
 * descriptive text, price and currency, room counts, rating, Long timestamps, view and favourite
 * counters, availability and featured flags, image, address and slug. Every accessor is final and
 * only stores or returns a field, so no value is derived, validated or kept in step with another.
 */
package com.zalravex.onta.common.models;

public class PropertyListing extends BaseEntity {
    private Long listingId;
    private Long ownerId;
    private String name;
    private String city;
    private String description;
    /**
     * price is a primitive double, so it defaults to 0.0 and cannot be null, unlike the boxed
     * rating; as binary floating point it cannot hold most decimal amounts exactly, for example
     * 0.1 + 0.2 yields 0.30000000000000004.
     */
    private double price;
    private String currency;
    private Integer bedrooms;
    private Integer bathrooms;
    private Long areaId;
    private Long agencyId;
    private Double rating;
    /**
     * createdAt and updatedAt are plain Long values; nothing here fills them in or changes
     * updatedAt when other setters run, so callers must set both.
     */
    private Long createdAt;
    private Long updatedAt;
    /**
     * viewCount and favoriteCount are only stored, never counted: this class does not increment
     * them, and they start as null rather than 0.
     */
    private Long viewCount;
    private Long favoriteCount;
    /**
     * available is a primitive boolean that starts false, while featured is a Boolean that starts
     * null; the accessor names differ as well, isAvailable versus getFeatured.
     */
    private boolean available;
    private String imageUrl;
    private String address;
    private Long categoryId;
    private Boolean featured;
    private String slug;

    public final Long getListingId() {
        return this.listingId;
    }

    public final void setListingId(Long listingId) {
        this.listingId = listingId;
    }

    public final Long getOwnerId() {
        return this.ownerId;
    }

    public final void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getCity() {
        return this.city;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setPrice(double price) {
        this.price = price;
    }

    public final double getPrice() {
        return this.price;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    public final String getCurrency() {
        return this.currency;
    }

    public final void setBedrooms(Integer bedrooms) {
        this.bedrooms = bedrooms;
    }

    public final Integer getBedrooms() {
        return this.bedrooms;
    }

    public final void setBathrooms(Integer bathrooms) {
        this.bathrooms = bathrooms;
    }

    public final Integer getBathrooms() {
        return this.bathrooms;
    }

    public final void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public final Long getAreaId() {
        return this.areaId;
    }

    public final void setAgencyId(Long agencyId) {
        this.agencyId = agencyId;
    }

    public final Long getAgencyId() {
        return this.agencyId;
    }

    public final void setRating(Double rating) {
        this.rating = rating;
    }

    public final Double getRating() {
        return this.rating;
    }

    public final void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public final Long getCreatedAt() {
        return this.createdAt;
    }

    public final void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public final Long getUpdatedAt() {
        return this.updatedAt;
    }

    public final void setViewCount(Long viewCount) {
        this.viewCount = viewCount;
    }

    public final Long getViewCount() {
        return this.viewCount;
    }

    public final void setFavoriteCount(Long favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public final Long getFavoriteCount() {
        return this.favoriteCount;
    }

    public final void setAvailable(boolean available) {
        this.available = available;
    }

    public final boolean isAvailable() {
        return this.available;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public final Long getCategoryId() {
        return this.categoryId;
    }

    public final void setFeatured(Boolean featured) {
        this.featured = featured;
    }

    /**
     * Returns the boxed flag as stored, so a caller writing if (listing.getFeatured()) gets a
     * NullPointerException when it was never set.
     */
    public final Boolean getFeatured() {
        return this.featured;
    }

    public final void setSlug(String slug) {
        this.slug = slug;
    }

    public final String getSlug() {
        return this.slug;
    }
}

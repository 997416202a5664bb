/*
 * Data holder for a listing. It has scalar fields for owner, text, price, stock and display, plus
 * references to a Property, BookingDetails and Localization, and lists of LabeledItem, ItemGroup
 * and Section. Every field is nullable, and the final accessors store and return values with no
 * checks or conversions. Related values, such as the two price fields and the quantity and stock
 * fields, are kept separately, and nothing here keeps them consistent.
 */
package com.zalravex.onta.common.models;

import java.util.List;

public class Listing extends BaseEntity {

    private Long id;
    private Long ownerId;
    private String title;
    private String slug;
    private String summary;
    private String description;
    /**
     * Price as a whole number of cents; it is separate from price1, and nothing converts between
     * them.
     */
    private Integer priceCents;
    private String currency;
    private Integer quantity;
    private String imageUrl;
    private String thumbnailUrl;
    /**
     * Stock and quantity are independent fields, and neither is kept in step with the other.
     */
    private Integer stock;
    private String color;
    private String size;
    /**
     * The rating and reviewCount are stored as given; nothing here computes them from reviews.
     */
    private Integer rating;
    private Integer reviewCount;
    /**
     * A Boolean wrapper, so it can be null.
     */
    private Boolean active;
    private Property location;

    private BookingDetails schedule;
    private Localization contact;
    /**
     * With these wildcard types, callers can read elements as the bound type but cannot add to the
     * lists, except null.
     */
    private List<? extends LabeledItem> photos;
    private List<? extends ItemGroup> categories;
    private List<? extends Section> tags;
    /**
     * Read and written through getPrice and setPrice, not through accessors named after the field.
     */
    private Double price1;

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final void setSlug(String slug) {
        this.slug = slug;
    }

    public final String getSlug() {
        return slug;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return description;
    }

    public final void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public final Long getOwnerId() {
        return ownerId;
    }

    public final void setPriceCents(Integer priceCents) {
        this.priceCents = priceCents;
    }

    public final Integer getPriceCents() {
        return priceCents;
    }

    public final String getCurrency() {
        return currency;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    public final void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public final Integer getQuantity() {
        return quantity;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public final void setStock(Integer stock) {
        this.stock = stock;
    }

    public final Integer getStock() {
        return stock;
    }

    public final void setColor(String color) {
        this.color = color;
    }

    public final String getColor() {
        return color;
    }

    public final void setSize(String size) {
        this.size = size;
    }

    public final String getSize() {
        return size;
    }

    public final void setRating(Integer rating) {
        this.rating = rating;
    }

    public final Integer getRating() {
        return rating;
    }

    public final void setReviewCount(Integer reviewCount) {
        this.reviewCount = reviewCount;
    }

    public final Integer getReviewCount() {
        return reviewCount;
    }

    public final void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * Returns the Boolean wrapper; unboxing a null result in a boolean context throws
     * NullPointerException.
     */
    public final Boolean isActive() {
        return active;
    }

    public final void setLocation(Property location) {
        this.location = location;
    }

    public final Property getLocation() {
        return location;
    }

    public final void setSchedule(BookingDetails schedule) {
        this.schedule = schedule;
    }

    public final BookingDetails getSchedule() {
        return schedule;
    }

    public final void setContact(Localization contact) {
        this.contact = contact;
    }

    public final Localization getContact() {
        return contact;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up here.
     */
    public final void setPhotos(List<? extends LabeledItem> photos) {
        this.photos = photos;
    }

    public final List<? extends LabeledItem> getPhotos() {
        return photos;
    }

    public final void setCategories(List<? extends ItemGroup> categories) {
        this.categories = categories;
    }

    public final List<? extends ItemGroup> getCategories() {
        return categories;
    }

    public final void setTags(List<? extends Section> tags) {
        this.tags = tags;
    }

    public final List<? extends Section> getTags() {
        return tags;
    }

    /**
     * Sets only price1; priceCents is left unchanged.
     */
    public final void setPrice(Double price1) {
        this.price1 = price1;
    }

    public final Double getPrice() {
        return price1;
    }

}

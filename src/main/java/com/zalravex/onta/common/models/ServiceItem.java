/*
 * Mutable description of one service entry: id, title, category, text, a list of Rating subtypes
 * as options, image and thumbnail, code, label, unit, sku, quantity, notes, an active flag, sort
 * order and price. Every accessor is final and a plain field read or write, so nothing is computed
 * or checked.
 */
package com.zalravex.onta.common.models;

import java.util.List;

public class ServiceItem extends BaseEntity{
    private Long itemId;
    private String title;
    private Long categoryId;
    private String description;
    /**
     * The wildcard type lets callers pass a list of any Rating subtype, but code holding the
     * result of getOptions can add nothing except null through it; the list is kept by reference,
     * not copied.
     */
    private List<? extends Rating> options;
    private String imageUrl;
    private String thumbnail;

    private String code;
    private String label;
    private String unit;
    private String sku;

    /**
     * quantity is a boxed Integer, so it is null until set and must be checked before arithmetic.
     */
    private Integer quantity;

    public final void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public final Long getItemId() {
        return this.itemId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public final Long getCategoryId() {
        return this.categoryId;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setOptions(List<? extends Rating> options) {
        this.options = options;
    }

    public final List<? extends Rating> getOptions() {
        return this.options;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public final String getThumbnail() {
        return this.thumbnail;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getCode() {
        return this.code;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setUnit(String unit) {
        this.unit = unit;
    }

    public final String getUnit() {
        return this.unit;
    }

    public final void setSku(String sku) {
        this.sku = sku;
    }

    public final String getSku() {
        return this.sku;
    }

    public final void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public final Integer getQuantity() {
        return this.quantity;
    }

    private String notes;
    /**
     * active has three states; null is neither true nor false, and unboxing it in a condition
     * throws NullPointerException.
     */
    private Boolean active;
    private Integer sortOrder;
    /**
     * price is a boxed Double, so unlike a primitive it can be null, meaning no price has been
     * set.
     */
    private Double price;

    // === Getters and Setters ===

    public final void setNotes(String notes) {
        this.notes = notes;
    }

    public final String getNotes() {
        return notes;
    }

    public final void setActive(Boolean active) {
        this.active = active;
    }

    public final Boolean getActive() {
        return active;
    }

    public final void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final Integer getSortOrder() {
        return sortOrder;
    }

    public final void setPrice(Double price) {
        this.price = price;
    }

    public final Double getPrice() {
        return price;
    }
}

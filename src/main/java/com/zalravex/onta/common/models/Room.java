/*
 * Data holder for a room: id, name, capacity, floor and building id. All fields are nullable Long
 * or String values with final pass-through accessors.
 */
package com.zalravex.onta.common.models;

public class Room extends BaseEntity {

    private Long id;
    private String name;
    /**
     * Capacity and floor are Longs with no range check here.
     */
    private Long capacity;
    private Long floor;
    private Long buildingId;

    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void setCapacity(Long capacity) {
        this.capacity = capacity;
    }

    public final Long getCapacity() {
        return capacity;
    }

    public final void setFloor(Long floor) {
        this.floor = floor;
    }

    public final Long getFloor() {
        return floor;
    }

    public final void setBuildingId(Long buildingId) {
        this.buildingId = buildingId;
    }

    public final Long getBuildingId() {
        return buildingId;
    }

    // </editor-fold>

}

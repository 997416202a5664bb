/*
 * Data holder for one person on a booking: id, title, first and last name, and age. All fields are
 * nullable wrappers, and the final accessors only store and return them.
 */
package com.zalravex.onta.common.models;

import com.zalravex.onta.common.models.enums.BookingUserTitle;

public class BookingUser  extends BaseEntity {

    private Long id;
    /**
     * Uses BookingUserTitle values, and null when unset.
     */
    private BookingUserTitle title;
    private String firstName;
    /**
     * A Long with no range check, so nothing here rejects negative or missing ages.
     */
    private Long age;
    private String lastName;
    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final void setId(Long id) {
        this.id = id;
    }

    public final Long getId() {
        return id;
    }

    public final void setTitle(BookingUserTitle title) {
        this.title = title;
    }

    public final BookingUserTitle getTitle() {
        return title;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final void setAge(Long age) {
        this.age = age;
    }

    public final Long getAge() {
        return age;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final String getLastName() {
        return lastName;
    }

    // </editor-fold>


}

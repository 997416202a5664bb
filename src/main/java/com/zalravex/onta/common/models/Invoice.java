/*
 * Data holder for an invoice: id, number, customer id, status code, total and balance. All fields
 * are nullable wrappers with final pass-through accessors.
 */
package com.zalravex.onta.common.models;

public class Invoice extends BaseEntity {

    private Long id;
    private String number;
    private Long customerId;
    /**
     * An Integer code that is given no meaning here.
     */
    private Integer status;
    /**
     * Total and balance are set independently; nothing here derives one from the other.
     */
    private Long total;
    private Long balance;

    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public final String getNumber() {
        return number;
    }

    public final void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public final Long getCustomerId() {
        return customerId;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final Integer getStatus() {
        return status;
    }

    public final void setTotal(Long total) {
        this.total = total;
    }

    public final Long getTotal() {
        return total;
    }

    public final void setBalance(Long balance) {
        this.balance = balance;
    }

    public final Long getBalance() {
        return balance;
    }

    // </editor-fold>


}

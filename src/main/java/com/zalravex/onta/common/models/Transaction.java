/*
 * Data holder for a transaction: id, account id, reference string and amount. All fields are
 * nullable, and the final accessors apply no checks.
 */
package com.zalravex.onta.common.models;

public class Transaction extends BaseEntity {

    private Long id;
    private Long accountId;
    private String reference;
    /**
     * A Long; nothing here limits its sign or size.
     */
    private Long amount;

    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final Long getAccountId() {
        return accountId;
    }

    public final void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public final void setReference(String reference) {
        this.reference = reference;
    }

    public final String getReference() {
        return reference;
    }

    public final void setAmount(Long amount) {
        this.amount = amount;
    }

    public final Long getAmount() {
        return amount;
    }

    // </editor-fold>


}

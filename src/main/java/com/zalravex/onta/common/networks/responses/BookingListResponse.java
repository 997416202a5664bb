/*
 * Abstract response holding a list of Booking subtypes that starts as an empty ArrayList.
 */
package com.zalravex.onta.common.networks.responses;

import com.zalravex.onta.common.models.Booking;
import java.util.ArrayList;
import java.util.List;

public abstract class BookingListResponse extends BaseResponse{
    private List<? extends Booking> bookings = new ArrayList();
}

/*
 * Carries one delivery order as a flat set of string fields, plus an in-memory checked flag. The
 * strings cover identifiers, status flags, dates and times, package details, and drop-off and
 * pick-up addresses and coordinates. Instances move between Android components through Parcel:
 * writeToParcel emits 58 strings in a fixed order, and the Parcel constructor, called by CREATOR,
 * reads them back in that same order. Many getters treat the literal text "null", in any letter
 * case, as a missing value and substitute an empty string, a fixed coordinate string or another
 * field's value. Some of them also store that substitute, so a later parcel carries it.
 */
package com.tellario.android.deliverymanager.judeadeva.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Order implements Parcelable {
    private static String TAG = "** Order Class **";
    /**
     * This is the only field not written to the parcel, so an Order rebuilt from a Parcel starts
     * with the false initializer. It is a boxed Boolean, so getIsChecked can return null only
     * after setIsChecked(null).
     */
    private Boolean isChecked = false;

    /**
     * These fields are all Strings that the setters store without checks. Counts, weights,
     * distances, totals and coordinates are kept as text, and for many getters the text "null"
     * marks a missing value.
     */
    private String orderid;
    private String serviceid;
    private String client;
    private String ordernum;
    private String drivernum;
    private String caller;
    private String ref;
    private String takenby;
    private String service;
    private String dispatched;
    private String cancelled;
    private String accepted;
    private String pickedup;
    private String droppedoff;
    private String completed;
    private String orddate;
    private String readydate;
    private String dispdate;
    private String pickupdate;
    private String dropdate;
    private String donedate;
    private String picktime;
    private String pickuptime;
    private String readytime;
    private String delvrtime;
    private String picketa;
    private String dropeta;
    private String readydatetime;
    private String dispatchby;
    private String pickupby;
    private String deliverby;
    private String pieces;
    private String pieces_description;
    private String lbs;
    private String miles;
    private String total;
    private String notes;
    //DropOff Values
    private String dropoff;
    private String daddr;
    private String daddr2;
    private String dcity;
    private String dzip;
    private String dstate;
    private String dphone;
    private String dcontact;
    private String dlat;
    private String dlng;

    //Pick Up Values
    private String pickup;
    private String paddr,paddr2;
    private String pcity,pzip;
    private String pstate;
    private String pphone;
    private String pcontact;
    private String plat;
    private String plng;

    private String rcvdby;

    public Order() {

    }

    /**
     * Reads 58 strings by position, and the sequence must match writeToParcel line for line. To
     * add a field, insert a read here and a write there at the same index. Otherwise every later
     * field shifts by one: dropping the caller read, for example, would load ref's value into
     * caller and so on down to rcvdby.
     */
    public Order(Parcel in) {
        Log.d(TAG, "parcel in");
        orderid     = in.readString();
        serviceid   = in.readString();
        client      = in.readString();
        ordernum    = in.readString();
        drivernum   = in.readString();
        caller      = in.readString();
        ref         = in.readString();
        takenby     = in.readString();
        service     = in.readString();
        dispatched  = in.readString();
        cancelled   = in.readString();
        accepted    = in.readString();
        pickedup    = in.readString();
        droppedoff  = in.readString();
        completed   = in.readString();
        orddate     = in.readString();
        readydate   = in.readString();
        dispdate    = in.readString();
        pickupdate  = in.readString();
        dropdate    = in.readString();
        donedate    = in.readString();
        picktime    = in.readString();
        pickuptime  = in.readString();
        readytime   = in.readString();
        delvrtime   = in.readString();
        picketa     = in.readString();
        dropeta     = in.readString();
        readydatetime = in.readString();
        dispatchby  = in.readString();
        pickupby    = in.readString();
        deliverby   = in.readString();
        pieces      = in.readString();
        pieces_description = in.readString();
        lbs         = in.readString();
        miles       = in.readString();
        total       = in.readString();
        notes       = in.readString();
        dropoff     = in.readString();
        daddr       = in.readString();
        daddr2      = in.readString();
        dcity       = in.readString();
        dzip        = in.readString();
        dstate      = in.readString();
        dphone      = in.readString();
        dcontact    = in.readString();
        dlat        = in.readString();
        dlng        = in.readString();
        pickup      = in.readString();
        paddr       = in.readString();
        paddr2      = in.readString();
        pcity       = in.readString();
        pzip        = in.readString();
        pstate      = in.readString();
        pphone      = in.readString();
        pcontact    = in.readString();
        plat        = in.readString();
        plng        = in.readString();
        rcvdby      = in.readString();

    }
	/**
	 * Replaces a stored "null", matched case-insensitively so "NULL" also counts, with "" and
	 * keeps the replacement. Reading therefore changes the field, and a later writeToParcel writes
	 * "" instead of "null". The field must be non-null when this runs because equalsIgnoreCase is
	 * called on it. The same store-back pattern and precondition apply to every getter below that
	 * tests for "null".
	 */
	public String getClient() {
        if(client.equalsIgnoreCase("null")){ client = "";}
		return client;
	}
	public void setClient(String client) {
		this.client = client;
	}

	/**
	 * Returns the field exactly as stored, with no "null" check, so the text "null" reaches the
	 * caller unchanged. The same holds for drivernum, orderid, serviceid and the status fields
	 * accepted, pickedup, droppedoff, dispatched, cancelled and completed.
	 */
	public String getOrdernum() {

		return ordernum;
	}
	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getDrivernum() {
		return drivernum;
	}

	public void setDrivernum(String drivernum) {
		this.drivernum = drivernum;
	}

    /**
     * The status values are kept as arbitrary strings, and this class never interprets or compares
     * them.
     */
    public String getAccepted() {
        return accepted;
    }

    public void setAccepted(String accepted) {
        this.accepted = accepted;
    }

    public String getPickedup() {
        return pickedup;
    }

    public void setPickedup(String pickedup) {
        this.pickedup = pickedup;
    }

    public String getDroppedoff() {
        return droppedoff;
    }

    public void setDroppedoff(String droppedoff) {
        this.droppedoff = droppedoff;
    }

    /**
     * Missing values come back as "" rather than as number-like text. Any numeric parsing a caller
     * does on pieces, lbs, miles or total must therefore accept an empty string.
     */
    public String getPieces() {
        if(pieces.equalsIgnoreCase("null")){ pieces = "";}
        return pieces;
    }

    public void setPieces(String pieces) {
        this.pieces = pieces;
    }

    public String getLbs() {
        if(lbs.equalsIgnoreCase("null")){ lbs = "";}
        return lbs;
    }

    public void setLbs(String lbs) {
        this.lbs = lbs;
    }

    public String getNotes() {
        if(notes.equalsIgnoreCase("null")){ notes = "";}
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Drop-off getters through getDphone use the store-back pattern, so after one read a "null"
     * field holds "".
     */
    public String getDropoff() {
        if(dropoff.equalsIgnoreCase("null")){ dropoff = "";}
        return dropoff;
    }

    public void setDropoff(String dropoff) {
        this.dropoff = dropoff;
    }

    public String getDaddr() {
        if(daddr.equalsIgnoreCase("null")){ daddr = "";}
        return daddr;
    }

    public void setDaddr(String daddr) {
        this.daddr = daddr;
    }

    public String getDaddr2() {
        if(daddr2.equalsIgnoreCase("null")){ daddr2 = "";}
        return daddr2;
    }

    public void setDaddr2(String daddr2) {
        this.daddr2 = daddr2;
    }

    public String getDcity() {
        if(dcity.equalsIgnoreCase("null")){ dcity = "";}
        return dcity;
    }

    public void setDcity(String dcity) {
        this.dcity = dcity;
    }

    public String getDzip() {
        if(dzip.equalsIgnoreCase("null")){ dzip = "";}
        return dzip;
    }

    public void setDzip(String dzip) {
        this.dzip = dzip;
    }

    public String getDstate() {
        if(dstate.equalsIgnoreCase("null")){ dstate = "";}
        return dstate;
    }

    public void setDstate(String dstate) {
        this.dstate = dstate;
    }

    public String getDphone() {
        if(dphone.equalsIgnoreCase("null")){ dphone = "";}
        return dphone;
    }

    public void setDphone(String dphone) {
        this.dphone = dphone;
    }

    /**
     * Pick-up getters mirror the drop-off ones field for field, including the store-back of "".
     */
    public String getPickup() {
        if(pickup.equalsIgnoreCase("null")){ pickup = "";}
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public String getPaddr() {
        if(paddr.equalsIgnoreCase("null")){ paddr = "";}
        return paddr;
    }

    public void setPaddr(String paddr) {
        this.paddr = paddr;
    }

    public String getPaddr2() {
        if(paddr2.equalsIgnoreCase("null")){ paddr2 = "";}
        return paddr2;
    }

    public void setPaddr2(String paddr2) {
        this.paddr2 = paddr2;
    }

    public String getPcity() {
        if(pcity.equalsIgnoreCase("null")){ pcity = "";}
        return pcity;
    }

    public void setPcity(String pcity) {
        this.pcity = pcity;
    }

    public String getPzip() {
        if(pzip.equalsIgnoreCase("null")){ pzip = "";}
        return pzip;
    }

    public void setPzip(String pzip) {
        this.pzip = pzip;
    }

    public String getPstate() {
        if(pstate.equalsIgnoreCase("null")){ pstate = "";}
        return pstate;
    }

    public void setPstate(String pstate) {
        this.pstate = pstate;
    }

    public String getPphone() {
        if(pphone.equalsIgnoreCase("null")){ pphone = "";}
        return pphone;
    }

    public void setPphone(String pphone) {
        this.pphone = pphone;
    }

    /**
     * Only the in-memory selection state is returned here; it is not sent through the parcel.
     */
    public Boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(Boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getServiceid() {
        return serviceid;
    }

    public void setServiceid(String serviceid) {
        this.serviceid = serviceid;
    }

    public String getCaller() {
        if(caller.equalsIgnoreCase("null")){ caller = "";}
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getRef() {
        if(ref.equalsIgnoreCase("null")){ ref = "";}
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getTakenby() {
        if(takenby.equalsIgnoreCase("null")){ takenby = "";}
        return takenby;
    }

    public void setTakenby(String takenby) {
        this.takenby = takenby;
    }

    public String getService() {
        if(service.equalsIgnoreCase("null")){ service = "";}
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getDispatched() {
        return dispatched;
    }

    public void setDispatched(String dispatched) {
        this.dispatched = dispatched;
    }

    public String getCancelled() {
        return cancelled;
    }

    public void setCancelled(String cancelled) {
        this.cancelled = cancelled;
    }

    public String getCompleted() {
        return completed;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    /**
     * Date and time getters from here to getDelvrtime store "" for "null". The text formats are
     * not checked, so any non-"null" string passes through.
     */
    public String getOrddate() {
        if(orddate.equalsIgnoreCase("null")){ orddate = "";}
        return orddate;
    }

    public void setOrddate(String orddate) {
        this.orddate = orddate;
    }

    public String getReadydate() {
        if(readydate.equalsIgnoreCase("null")){ readydate = "";}
        return readydate;
    }

    public void setReadydate(String readydate) {
        this.readydate = readydate;
    }

    public String getDispdate() {
        if(dispdate.equalsIgnoreCase("null")){ dispdate = "";}
        return dispdate;
    }

    public void setDispdate(String dispdate) {
        this.dispdate = dispdate;
    }

    public String getPickupdate() {
        if(pickupdate.equalsIgnoreCase("null")){ pickupdate = "";}
        return pickupdate;
    }

    public void setPickupdate(String pickupdate) {
        this.pickupdate = pickupdate;
    }

    public String getDropdate() {
        if(dropdate.equalsIgnoreCase("null")){ dropdate = "";}
        return dropdate;
    }

    public void setDropdate(String dropdate) {
        this.dropdate = dropdate;
    }

    public String getDonedate() {
        if(donedate.equalsIgnoreCase("null")){ donedate = "";}
        return donedate;
    }

    public void setDonedate(String donedate) {
        this.donedate = donedate;
    }

    public String getPicktime() {
        if(picktime.equalsIgnoreCase("null")){ picktime = "";}
        return picktime;
    }

    public void setPicktime(String picktime) {
        this.picktime = picktime;
    }

    public String getPickuptime() {
        if(pickuptime.equalsIgnoreCase("null")){ pickuptime = "";}
        return pickuptime;
    }

    public void setPickuptime(String pickuptime) {
        this.pickuptime = pickuptime;
    }

    public String getReadytime() {
        if(readytime.equalsIgnoreCase("null")){ readytime = "";}
        return readytime;
    }

    public void setReadytime(String readytime) {
        this.readytime = readytime;
    }

    public String getDelvrtime() {
        if(delvrtime.equalsIgnoreCase("null")){ delvrtime = "";}
        return delvrtime;
    }

    public void setDelvrtime(String delvrtime) {
        this.delvrtime = delvrtime;
    }

    /**
     * Unlike getClient, this returns "" without storing it. The field keeps "null", and
     * writeToParcel still sends "null". Each call repeats the check.
     */
    public String getReadydatetime() {
        if(readydatetime.equalsIgnoreCase("null")){ return "";}
        return readydatetime;
    }

    public void setReadydatetime(String readydatetime) {
        this.readydatetime = readydatetime;
    }

    public String getDispatchby() {
        if(dispatchby.equalsIgnoreCase("null")){ dispatchby = "";}
        return dispatchby;
    }

    public void setDispatchby(String dispatchby) {
        this.dispatchby = dispatchby;
    }

    /**
     * Falls back to the ready date-time rather than to an empty string, and stores the result.
     * Example: if pickupby is "null" and readydatetime is "X", pickupby becomes "X" for good, and
     * later changes to readydatetime no longer reach it. If both are "null", getReadydatetime
     * returns "", so pickupby becomes "" while readydatetime stays "null".
     */
    public String getPickupby() {
        if(pickupby.equalsIgnoreCase("null")){ pickupby = this.getReadydatetime();}
        return pickupby;
    }

    public void setPickupby(String pickupby) {
        this.pickupby = pickupby;
    }

    /**
     * Like getReadydatetime, this returns "" without storing it, so a parcel still carries "null".
     * There is no fallback to the ready time, unlike getPickupby.
     */
    public String getDeliverby() {
        if(deliverby.equalsIgnoreCase("null")){ return "";}
        return deliverby;
    }

    public void setDeliverby(String deliverby) {
        this.deliverby = deliverby;
    }

    public String getMiles() {
        if(miles.equalsIgnoreCase("null")){ miles = "";}
        return miles;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public String getTotal() {
        if(total.equalsIgnoreCase("null")){ total = "";}
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getDcontact() {
        if(dcontact.equalsIgnoreCase("null")){ dcontact = "";}
        return dcontact;
    }

    public void setDcontact(String dcontact) {
        this.dcontact = dcontact;
    }

    /**
     * A "null" dlat is replaced by the fixed string "33.91661" and stored, so callers get
     * non-empty coordinate text rather than "". getPlat uses the same value, so missing pick-up
     * and drop-off latitudes resolve to the same text.
     */
    public String getDlat() {
        if(dlat.equalsIgnoreCase("null")){ dlat = "33.91661";}
        return dlat;
    }

    public void setDlat(String dlat) {
        this.dlat = dlat;
    }

    /**
     * Pairs with getDlat's fallback. If only one of dlat and dlng is "null", the result mixes a
     * real value with a fixed one, because each coordinate is checked independently.
     */
    public String getDlng() {
        if(dlng.equalsIgnoreCase("null")){ dlng = "-117.856523";}
        return dlng;
    }

    public void setDlng(String dlng) {
        this.dlng = dlng;
    }

    public String getPcontact() {
        if(pcontact.equalsIgnoreCase("null")){ pcontact = "";}
        return pcontact;
    }

    public void setPcontact(String pcontact) {
        this.pcontact = pcontact;
    }

    /**
     * Same fallback text as getDlat, stored back into plat.
     */
    public String getPlat() {
        if(plat.equalsIgnoreCase("null")){ plat = "33.91661";}
        return plat;
    }

    public void setPlat(String plat) {
        this.plat = plat;
    }

    /**
     * Same fallback text as getDlng, stored back into plng.
     */
    public String getPlng() {
        if(plng.equalsIgnoreCase("null")){ plng = "-117.856523";}
        return plng;
    }

    public void setPlng(String plng) {
        this.plng = plng;
    }

    /**
     * Store-back pattern: a "null" rcvdby becomes "" and is written that way afterwards.
     */
    public String getRcvdby() {
        if(rcvdby.equalsIgnoreCase("null")){ rcvdby = "";}
        return rcvdby;
    }

    public void setRcvdby(String rcvdby) {
        this.rcvdby = rcvdby;
    }

    /**
     * Returns "" without storing it, so picketa keeps "null" in the parcel.
     */
    public String getPicketa() {
        if(picketa.equalsIgnoreCase("null")){ return "";}
        return picketa;
    }

    public void setPicketa(String picketa) {
        this.picketa = picketa;
    }

    /**
     * Same non-storing behaviour as getPicketa.
     */
    public String getDropeta() {
        if(dropeta.equalsIgnoreCase("null")){ return "";}

        return dropeta;
    }

    public void setDropeta(String dropeta) {
        this.dropeta = dropeta;
    }

    /**
     * Store-back pattern applied to the description that accompanies pieces.
     */
    public String getPieces_description() {
        if(pieces_description.equalsIgnoreCase("null")){ pieces_description = "";}
        return pieces_description;
    }

    public void setPieces_description(String pieces_description) {
        this.pieces_description = pieces_description;
    }

    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must mirror the Parcel constructor index for index. Fields are written as
     * they stand now. Any "" or coordinate fallbacks that earlier getter calls stored are sent,
     * while readydatetime, deliverby, picketa and dropeta still send "null" if they hold it.
     * Parcel.writeString accepts null, so unset fields come back as null on the other side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Debug trace only; it has no effect on the data written.
        Log.d(TAG, "writeToParcel");
        dest.writeString(orderid);
        dest.writeString(serviceid);
        dest.writeString(client);
        dest.writeString(ordernum);
        dest.writeString(drivernum);
        dest.writeString(caller);
        dest.writeString(ref);
        dest.writeString(takenby);
        dest.writeString(service);
        dest.writeString(dispatched);
        dest.writeString(cancelled);
        dest.writeString(accepted);
        dest.writeString(pickedup);
        dest.writeString(droppedoff);
        dest.writeString(completed);
        dest.writeString(orddate);
        dest.writeString(readydate);
        dest.writeString(dispdate);
        dest.writeString(pickupdate);
        dest.writeString(dropdate);
        dest.writeString(donedate);
        dest.writeString(picktime);
        dest.writeString(pickuptime);
        dest.writeString(readytime);
        dest.writeString(delvrtime);
        dest.writeString(picketa);
        dest.writeString(dropeta);
        dest.writeString(readydatetime);
        dest.writeString(dispatchby);
        dest.writeString(pickupby);
        dest.writeString(deliverby);
        dest.writeString(pieces);
        dest.writeString(pieces_description);
        dest.writeString(lbs);
        dest.writeString(miles);
        dest.writeString(total);
        dest.writeString(notes);
        dest.writeString(dropoff);
        dest.writeString(daddr);
        dest.writeString(daddr2);
        dest.writeString(dcity);
        dest.writeString(dzip);
        dest.writeString(dstate);
        dest.writeString(dphone);
        dest.writeString(dcontact);
        dest.writeString(dlat);
        dest.writeString(dlng);
        dest.writeString(pickup);
        dest.writeString(paddr);
        dest.writeString(paddr2);
        dest.writeString(pcity);
        dest.writeString(pzip);
        dest.writeString(pstate);
        dest.writeString(pphone);
        dest.writeString(pcontact);
        dest.writeString(plat);
        dest.writeString(plng);
        dest.writeString(rcvdby);
    }

    /**
     * The Parcelable framework looks up this public static field by name to rebuild Orders.
     * createFromParcel delegates all reading to the Parcel constructor.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {

        public Order createFromParcel(Parcel in) {
            Log.d(TAG, "createFromParcel()");

            return new Order(in);
        }


        // Allocates an array of the requested size in which every element is null. No Order
        // objects are created here.
        public Order[] newArray(int size) {
            Log.d(TAG, "createFromParcel() newArray");

            return new Order[size];

        }
    };
}

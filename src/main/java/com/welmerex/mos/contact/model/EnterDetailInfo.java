package com.welmerex.mos.contact.model;

import java.io.Serializable;

/** A contact of the enterprise address book. */
public class EnterDetailInfo implements Serializable {
}

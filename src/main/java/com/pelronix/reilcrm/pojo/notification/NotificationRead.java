package com.pelronix.reilcrm.pojo.notification;

import java.io.Serializable;

public class NotificationRead implements Serializable {
}

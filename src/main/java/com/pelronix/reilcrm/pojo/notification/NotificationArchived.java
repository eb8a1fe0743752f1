package com.pelronix.reilcrm.pojo.notification;

import java.io.Serializable;

public class NotificationArchived implements Serializable {
}

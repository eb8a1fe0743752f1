package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class Logins implements Serializable {
}

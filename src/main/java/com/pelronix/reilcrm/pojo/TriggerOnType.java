package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class TriggerOnType implements Serializable {
}

package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class ConditionFieldType implements Serializable {
}

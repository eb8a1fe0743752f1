package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class FilterCondition implements Serializable {
}

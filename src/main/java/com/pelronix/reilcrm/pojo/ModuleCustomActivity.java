package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class ModuleCustomActivity implements Serializable {
}

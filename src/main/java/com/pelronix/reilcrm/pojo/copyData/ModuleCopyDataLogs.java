package com.pelronix.reilcrm.pojo.copyData;

import java.io.Serializable;

public class ModuleCopyDataLogs implements Serializable {
}

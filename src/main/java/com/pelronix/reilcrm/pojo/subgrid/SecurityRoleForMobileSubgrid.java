package com.pelronix.reilcrm.pojo.subgrid;

import com.pelronix.reilcrm.pojo.SecuritySubgridRole;

/**
 * What a security role may do in a subgrid: a row of the SecuritySubgridRole table, as the
 * subgrid code names it.
 */
public class SecurityRoleForMobileSubgrid extends SecuritySubgridRole {
}

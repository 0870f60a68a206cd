/*
 * Lists the three states a permission request can end in.
 */
package com.garrozo.lilihelperlib.permission.enums

enum class PermissionStatusEnum {
    GRANTED,
    DENIED,
    PERMANENTLY_DENIED
}

/*
 * Selects how a FindIdJob resolves an id; the add-friend check passes LookupId.
 */
package com.michaelflisar.cosy.enums;

public enum FindIdMode
{
    OwnWithOkHttp,
    LookupId
}

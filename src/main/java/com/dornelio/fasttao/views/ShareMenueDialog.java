package com.dornelio.fasttao.views;

/**
 * Placeholder for the share sheet. TabStoreActivity only declares a field of this type and never
 * creates or calls it, so the class has no members.
 */
public class ShareMenueDialog {
}

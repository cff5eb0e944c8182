/*
 * Empty base type that VideoListHolder extends.
 */
package com.dalvitia.ui.viewholders;

public class BaseViewHolder {
}

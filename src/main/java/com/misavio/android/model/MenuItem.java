/*
 * Plain holder for a menu entry: a fixed id given at construction, plus action, title and icon id
 * set afterwards. Unset fields stay 0 or null, and MenuAdapter shows a null title as empty and
 * icon 0 as no icon.
 */
package com.misavio.android.model;

/** An entry of the account centre's menu: its action, title and icon. */
public class MenuItem {
    private final int id;
    private int action;
    private String title;
    private int iconId;

    public MenuItem(int id) {
        this.id = id;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getIconId() {
        return iconId;
    }
}

/*
 * Plain data holder for one to-do entry (id, name, state, remark, group), filled by one of five
 * constructors and read through getters; there are no setters, so only code in this package can
 * change the fields afterwards.
 */
package com.android.test.draglistview;

public class ToDoItem {
    int id;
    String name;
    String remark;
    String state;
    /**
     * Stays null unless the five-argument constructor is used.
     */
    String group = null;
    public int getId() {
        return this.id;
    }
    public String getName() {
        return this.name;
    }
    public String getState() {
        return this.state;
    }
    public String getRemark() {
        return this.remark;
    }
    public String getGroup() {
        return this.group;
    }
    /**
     * Constructors without an id leave it at 0.
     */
    public ToDoItem(String _name) {
        this.name = _name;
    }
    public ToDoItem(String _name, String _remark) {
        this.name = _name;
        this.remark = _remark;
    }
    public ToDoItem(String _name, String _state, String _remark) {
        this.name = _name;
        this.state = _state;
        this.remark = _remark;
    }
    public ToDoItem(int _id, String _name, String _state, String _remark) {
        this.id = _id;
        this.name = _name;
        this.state = _state;
        this.remark = _remark;
    }
    public ToDoItem(int _id, String _name, String _state, String _remark, String _group) {
        this.id = _id;
        this.name = _name;
        this.state = _state;
        this.remark = _remark;
        this.group = _group;
    }
    @Override
    public String toString() {
        return String.valueOf(this.id) + " " + this.name + " " + this.state + " " + this.remark + " " + this.group;
    }
}

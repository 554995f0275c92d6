/*
 * One support-staff entry from the backend's support list, keyed by the staff member's user id.
 */
package top.maxim.im.contact.bean;

public class SupportBean {

    private long user_id;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}

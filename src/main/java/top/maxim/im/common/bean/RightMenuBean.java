/*
 * One row of a RightMenuPopWindow: the shown title and the flag click handlers switch on.
 */
package top.maxim.im.common.bean;

public class RightMenuBean {

    private int flag;

    private String title;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

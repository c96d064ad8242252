/*
 * A plain holder for a meeting id and its password. It is filled either by the two-argument
 * constructor or by the empty constructor followed by the setters.
 */
package net.renromex.appchat;

public class ZoomIds {
    private String id_reunion, password;

    public ZoomIds(String id_reunion, String password){
        this.id_reunion = id_reunion;
        this.password = password;
    }

    public ZoomIds() {}

    public String getId_reunion() {
        return id_reunion;
    }

    public String getPassword(){ return password; }

    public void setId_reunion(String id_reunion) {
        this.id_reunion = id_reunion;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

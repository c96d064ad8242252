package renromex.net.paginapaciente;

/**
 * The Strava athlete reply as Gson fills it by field name; keys that are absent stay null.
 */
public class Athlete {
    private Integer id;
    private String firstname;
    private String lastname;
    private String profile;

    public Integer getId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getProfile() {
        return profile;
    }
}

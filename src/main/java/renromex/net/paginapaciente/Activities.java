package renromex.net.paginapaciente;

/**
 * One item of Strava's activity list. Gson reads the numeric id as text, as the activity
 * request takes it.
 */
public class Activities {
    private String id;

    public String getId() {
        return id;
    }
}

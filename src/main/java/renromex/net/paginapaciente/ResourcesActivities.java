/*
 * Maps an activity label to a key and a background resource name.
 */
package renromex.net.paginapaciente;

public class ResourcesActivities {

    /**
     * Returns {key, background name}; for example, "Correr" gives {"running", "correr_bg"}. Labels
     * match exactly and case-sensitively. Any other label returns {"", ""}, and a null label
     * throws NullPointerException from the String switch.
     */
    public  String[] DatosActividad(String activity) {
        String[] activity_data = {"","" };

        switch (activity) {
            case "Ciclismo":
                activity_data[0] = "cycling";
                activity_data[1] =  "ciclismo_bg";
                break;

            case "Caminata":
                activity_data[0] = "walking";
                activity_data[1] =  "caminata_bg";
                break;
            case "Correr":
                activity_data[0] = "running";
                activity_data[1] =  "correr_bg";
                break;
            case "Ciclismo de montaña":
                activity_data[0] = "mountain";
                activity_data[1] =  "montain_bg";
                break;
            case "Senderismo":
                activity_data[0] = "senderismo";
                activity_data[1] =  "senderismo_bg";
                break;
        }
        return activity_data;
    }
}

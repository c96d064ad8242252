/*
 * Plain data record with three public string fields. ws_Paciente writes it under app_px, and
 * Firebase can read it back through the no-argument constructor and field mapping.
 */
package renromex.net.paginapaciente;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class pxFirebase {

    public String id_paciente;
    public String id_nutriologo;
    public String clave;

    public pxFirebase() {
        // Default constructor required for calls to DataSnapshot.getValue(pxFirebase.class)
    }

    public pxFirebase(String id_paciente, String id_nutriologo, String clave) {
        this.id_paciente = id_paciente;
        this.id_nutriologo = id_nutriologo;
        this.clave = clave;
    }
}

/*
 * Data holder for one session, with fecha, hora, date_unix, id_sesion, pass_sesion and titulo as
 * strings, set through the six-argument constructor or the setters.
 */
package renromex.net.paginapaciente;

public class Sesiones {

   /**
    * date_unix is stored as a String, unlike the Long in Pago, and is not parsed here.
    */
   private String
           fecha,
           hora,
           date_unix,
           id_sesion,
           pass_sesion;

    private String titulo;

    /**
     * Arguments follow the order fecha, hora, date_unix, id_sesion, pass_sesion, titulo, so
     * callers must match these positions.
     */
    public Sesiones(String fecha, String hora, String date_unix, String id_sesion, String pass_sesion, String titulo) {
        this.fecha = fecha;
        this.hora = hora;
        this.date_unix = date_unix;
        this.id_sesion = id_sesion;
        this.pass_sesion = pass_sesion;
        this.titulo = titulo;
    }

    /**
     * Leaves all six fields null until the setters fill them.
     */
    public Sesiones() {

    }

    public String getFecha() {
        return fecha;
    }

    public String getHora() {
        return hora;
    }



    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getId_sesion() {
        return id_sesion;
    }

    public void setId_sesion(String id_sesion) {
        this.id_sesion = id_sesion;
    }

    public String getPass_sesion() {
        return pass_sesion;
    }

    public void setPass_sesion(String pass_sesion) {
        this.pass_sesion = pass_sesion;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getDate_unix() {
        return date_unix;
    }

    public void setDate_unix(String date_unix) {
        this.date_unix = date_unix;
    }
}

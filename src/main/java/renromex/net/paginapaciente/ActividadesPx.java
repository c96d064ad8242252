/*
 * Holds one recorded activity as plain text values. The constructor takes all ten values in a
 * fixed order, and the getters return them unchanged. Nothing is parsed or checked here, so empty
 * or null text reaches whatever displays it as is.
 */
package renromex.net.paginapaciente;

/**
 * One recorded activity as ActividadesPxActivity reads it from actividades/<nut>/<px>. Every
 * value is the child's text; key is the snapshot key.
 */
public class ActividadesPx {

    /**
     * All ten fields are set only by the constructor, and there are no setters, so an instance
     * never changes after it is built. calorias and year have no getter.
     */
    private String
            actividad,
            calorias,
            distancia,
            fecha,
            ruta,
            tiempo,
            desnivel_positivo,
            feeling,
            year,
            key;

    /**
     * All ten parameters are Strings, so passing two of them in swapped order, say fecha and ruta,
     * still compiles but stores each in the other's field.
     */
    public ActividadesPx(String actividad, String calorias, String distancia, String fecha, String ruta, String tiempo, String desnivel_positivo, String feeling, String year, String key) {
        this.actividad = actividad;
        this.calorias = calorias;
        this.distancia = distancia;
        this.fecha = fecha;
        this.ruta = ruta;
        this.tiempo = tiempo;
        this.desnivel_positivo = desnivel_positivo;
        this.feeling = feeling;
        this.year = year;
        this.key = key;
    }

    public String getActividad() {
        return actividad;
    }

    public String getDistancia() {
        return distancia;
    }

    public String getFecha() {
        return fecha;
    }

    public String getRuta() {
        return ruta;
    }

    public String getTiempo() {
        return tiempo;
    }

    public String getDesnivel_positivo() {
        return desnivel_positivo;
    }

    public String getFeeling() {
        return feeling;
    }

    public String getKey() {
        return key;
    }
}

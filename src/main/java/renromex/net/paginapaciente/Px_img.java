/*
 * Plain data holder for an image record with sixteen String fields, filled either through a
 * constructor or through the getters and setters. The long constructor fills every field except
 * tipo_foto. The eight-argument one fills only fecha, foto, hora, tipo_foto, id_message, name,
 * stars and id_nodo, leaving the rest null. tipoImg and tipo_foto are separate fields, and each is
 * set by a different constructor.
 */
package renromex.net.paginapaciente;

public class Px_img {
   /**
    * Every field is a String, including numeric-looking ones such as num and stars, so nothing is
    * parsed or range-checked here.
    */
   private String
    device,
    emo,
    emo_nut,
    fecha,
    foto,
    hora,
    id,
    id_message,
    id_paciente,
    id_usuario,
    name,
    num,
    tipoImg,
           stars,
            tipo_foto,
            id_nodo;

    /**
     * Takes the fields in declaration order but skips tipo_foto, which stays null.
     */
    public Px_img(String device, String emo, String emo_nut, String fecha, String foto, String hora, String id, String id_message, String id_paciente, String id_usuario, String name, String num, String tipoImg, String stars, String id_nodo) {
        this.device = device;
        this.emo = emo;
        this.emo_nut = emo_nut;
        this.fecha = fecha;
        this.foto = foto;
        this.hora = hora;
        this.id = id;
        this.id_message = id_message;
        this.id_paciente = id_paciente;
        this.id_usuario = id_usuario;
        this.name = name;
        this.num = num;
        this.tipoImg = tipoImg;
        this.stars = stars;
        this.id_nodo = id_nodo;
    }

    /**
     * Argument order here is fecha, foto, hora, tipo_foto, id_message, name, stars, id_nodo, which
     * is not the declaration order, so callers must match these positions exactly. device, emo,
     * emo_nut, id, id_paciente, id_usuario, num and tipoImg remain null.
     */
    public Px_img(String fecha, String foto, String hora, String tipo_foto, String id_message, String name, String stars, String id_nodo) {
        this.fecha = fecha;
        this.foto = foto;
        this.hora = hora;
        this.tipo_foto = tipo_foto;
        this.name = name;

        this.id_message = id_message;
        this.stars = stars;
        this.id_nodo = id_nodo;
    }

    /**
     * Leaves all sixteen fields null; values come only from the setters.
     */
    public Px_img() {

    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getEmo() {
        return emo;
    }

    public void setEmo(String emo) {
        this.emo = emo;
    }

    public String getEmo_nut() {
        return emo_nut;
    }

    public void setEmo_nut(String emo_nut) {
        this.emo_nut = emo_nut;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_message() {
        return id_message;
    }

    public void setId_message(String id_message) {
        this.id_message = id_message;
    }

    public String getId_paciente() {
        return id_paciente;
    }

    public void setId_paciente(String id_paciente) {
        this.id_paciente = id_paciente;
    }

    public String getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(String id_usuario) {
        this.id_usuario = id_usuario;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getTipo_foto() {
        return tipo_foto;
    }

    public void setTipo_foto(String tipo_foto) {
        this.tipo_foto = tipo_foto;
    }

    public String getTipoImg() {
        return tipoImg;
    }

    public void setTipoImg(String tipoImg) {
        this.tipoImg = tipoImg;
    }

    public String getId_nodo() {
        return id_nodo;
    }

    public void setId_nodo(String id_nodo) {
        this.id_nodo = id_nodo;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }
}

/*
 * Holds a date string and its Unix time value as public fields; the no-argument constructor leaves
 * both null.
 */
package renromex.net.paginapaciente;

class Pago {
    public String date;
    public Long date_unix;

    public Pago() {

    }

    public Pago(String date, Long date_unix) {
        this.date = date;
        this.date_unix = date_unix;
    }
}

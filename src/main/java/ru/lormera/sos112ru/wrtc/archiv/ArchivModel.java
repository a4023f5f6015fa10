/*
 * Mutable record for one archive entry: seven text fields set by the constructor, plus an id that
 * stays null until setId is called. Getters return the stored values unchanged, so the adapter's
 * single-space empty marker, or a null, passes straight through to the display code.
 */
package ru.lormera.sos112ru.wrtc.archiv;

public class ArchivModel {

    private String id;
    private String region;
    private String dtime;
    private String text;
    private String reg_no;
    private String time_reg;
    private String send_time;
    private String at_place_time;

    /**
     * Argument order is region, dtime, text, reg_no, time_reg, send_time, at_place_time, the same
     * order in which the adapter shows the fields; swapping two arguments of the same type
     * compiles without error.
     */
    public ArchivModel(String region, String dtime, String text, String reg_no, String time_reg, String send_time, String at_place_time) {
        this.region = region;
        this.dtime = dtime;
        this.text = text;
        this.reg_no = reg_no;
        this.time_reg = time_reg;
        this.send_time = send_time;
        this.at_place_time = at_place_time;
    }

    /**
     * Null unless setId was called; no other member assigns it.
     */
    public String getId(){return id;}

    public String getRegion(){
        return region;
    }

    public String getDtime(){
        return dtime;
    }

    public String getText(){
        return text;
    }

    public String getReg_no(){
        return reg_no;
    }

    public String getTime_reg(){
        return time_reg;
    }

    public String getSend_time(){
        return send_time;
    }

    public String getAt_place_time(){
        return at_place_time;
    }

    public void setId(String id){
        this.id = id;

    }

    public void setRegion(String region){
        this.region = region;
    }

    public void setDtime(String dtime){
        this.dtime = dtime;
    }

    public void setText(String text){
        this.text = text;
    }

    public void setReg_no(String reg_no){
        this.reg_no = reg_no;
    }

    public void setTime_reg(String time_reg){
        this.time_reg = time_reg;
    }

    public void setSend_time(String send_time){
        this.send_time = send_time;
    }

    public void setAt_place_time(String at_place_time){
        this.at_place_time = at_place_time;
    }
}

package info.cd120.module_hx.data;

/**
 * Every value is a String, including price, regAvailable and requestNums, so callers parse numbers
 * themselves and must handle null.
 */
public class ScheduleEntity
{
    private String serviceDate;
    private String timeRang;
    private String resourceId;
    private String regAvailable;
    private String price;
    private String room;

    /**
     * Names such as hospiatlArea and timeRang are kept as spelled; renaming them changes the
     * accessor names and any key derived from the field name.
     */
    private String hospiatlArea;
    private String scheInfo;

    private String status;
    private String clinicGroupID;

    private String clinicGroupDesc;
    private String admDeptName;
    private String scheduleType;

    private String scheduleTypeDesc;
    private String requestNums;

    private String hospitalCode;

    /**
     * This getter and setter pair sits apart from the others but follows the same plain pattern.
     */
    public String getHospitalCode()
    {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode)
    {
        this.hospitalCode = hospitalCode;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    /**
     * Setter parameters are capitalized, so the field is reached through this.
     */
    public void setServiceDate(String ServiceDate) {
        this.serviceDate = ServiceDate;
    }

    public String getTimeRang() {
        return timeRang;
    }

    public void setTimeRang(String TimeRang) {
        this.timeRang = TimeRang;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String ResourceId) {
        this.resourceId = ResourceId;
    }

    public String getRegAvailable() {
        return regAvailable;
    }

    public void setRegAvailable(String RegAvailable) {
        this.regAvailable = RegAvailable;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String Price) {
        this.price = Price;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getHospiatlArea() {
        return hospiatlArea;
    }

    public void setHospiatlArea(String hospiatlArea) {
        this.hospiatlArea = hospiatlArea;
    }

    public String getScheInfo() {
        return scheInfo;
    }

    public void setScheInfo(String scheInfo) {
        this.scheInfo = scheInfo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getClinicGroupID() {
        return clinicGroupID;
    }

    public void setClinicGroupID(String clinicGroupID) {
        this.clinicGroupID = clinicGroupID;
    }

    public String getClinicGroupDesc() {
        return clinicGroupDesc;
    }

    public void setClinicGroupDesc(String clinicGroupDesc) {
        this.clinicGroupDesc = clinicGroupDesc;
    }

    public String getAdmDeptName() {
        return admDeptName;
    }

    public void setAdmDeptName(String admDeptName) {
        this.admDeptName = admDeptName;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public String getScheduleTypeDesc() {
        return scheduleTypeDesc;
    }

    public void setScheduleTypeDesc(String scheduleTypeDesc) {
        this.scheduleTypeDesc = scheduleTypeDesc;
    }

    public String getRequestNums() {
        return requestNums;
    }

    public void setRequestNums(String requestNums) {
        this.requestNums = requestNums;
    }
}

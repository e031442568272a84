/*
 * Serializable holder for a medical record: user, symptom and description, hospital, doctor and
 * disease age, all kept as strings.
 */
package com.velmerex.mine.entity;

import java.io.Serializable;

public class MedicalEntity implements Serializable {
    public String medicaRecordId;
    public String userId;
    public String symptomId;
    public String symptomName;
    public String symptomDesc;
    public String attendHospital;
    public String attendDoctor;
    public String diseaseAge;
}

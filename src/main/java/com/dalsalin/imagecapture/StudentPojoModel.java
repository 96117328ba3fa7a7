/*
 * Holds one student record that Gson parses from the server's student list, with one field for
 * each JSON key of the same name. There are no setters. A key missing from the reply leaves its
 * field null, and for photo fields the adapter then shows the default profile image.
 */
package com.dalsalin.imagecapture;

public class StudentPojoModel {
    String student_photo, father_photo, mother_photo,
            guardian_photo, father_name, mother_name,
            guardian_name, name, phone, id, classname;


    public String getId() {
        return id;
    }

    public String getClassname() {
        return classname;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getStudent_photo() {
        return student_photo;
    }

    public String getFather_photo() {
        return father_photo;
    }

    public String getMother_photo() {
        return mother_photo;
    }

    public String getGuardian_photo() {
        return guardian_photo;
    }

    public String getFather_name() {
        return father_name;
    }

    public String getMother_name() {
        return mother_name;
    }

    public String getGuardian_name() {
        return guardian_name;
    }

}

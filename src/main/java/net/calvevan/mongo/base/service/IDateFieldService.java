/*
 * Entities name their date field here; IBaseDao entity types must implement it.
 */
package net.calvevan.mongo.base.service;

public interface IDateFieldService {

    public String returnDateFieldName();
}

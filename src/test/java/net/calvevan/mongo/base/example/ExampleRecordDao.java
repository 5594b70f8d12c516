package net.calvevan.mongo.base.example;

import net.calvevan.mongo.base.dao.BaseDaoImpl;

/**
 * A caller's DAO: Spring injects the MongoTemplate into BaseDaoImpl's mgt.
 */
public class ExampleRecordDao extends BaseDaoImpl<ExampleRecord> {

    @Override
    protected Class<ExampleRecord> getEntityClass() {
        return ExampleRecord.class;
    }
}

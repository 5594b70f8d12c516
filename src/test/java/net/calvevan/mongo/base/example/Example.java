/*
 * Spring configuration that starts an in-memory MongoServer, connects a MongoClient to the address
 * it actually bound, and builds a MongoTemplate on the database "example". It also offers record
 * factories dated today and a main method that pages and groups three records. Beans depend on one
 * another through their method parameters, which fixes the order of creation and of teardown.
 */
package net.calvevan.mongo.base.example;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.we.base.common.dto.GroupCountBaseDto;
import com.we.base.common.enums.date.DateRangeEnum;
import com.we.base.common.param.DateRangeParam;
import com.we.core.db.page.Page;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.Calendar;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Field;
import org.springframework.data.mongodb.core.aggregation.Fields;

/**
 * Wires ExampleRecordDao to a MongoTemplate on mongo-java-server, the in-process stand-in for a
 * MongoDB server, started on 127.0.0.1 at a free port.
 */
@Configuration
public class Example {

    /**
     * Spring destroys dependent beans first, so the client is closed before shutdownNow stops the
     * server.
     */
    @Bean(destroyMethod = "shutdownNow")
    public MongoServer mongoServer() {
        MongoServer server = new MongoServer(new MemoryBackend());
        // Port 0 lets the system pick a free port. getLocalAddress reports the port that was
        // actually chosen.
        server.bind("127.0.0.1", 0);
        return server;
    }

    @Bean(destroyMethod = "close")
    public MongoClient mongoClient(MongoServer mongoServer) {
        // Reading the address from the server is what lets the client find the port picked at bind
        // time.
        return new MongoClient(new ServerAddress(mongoServer.getLocalAddress()));
    }

    @Bean
    public MongoTemplate mongoTemplate(MongoClient mongoClient) {
        return new MongoTemplate(mongoClient, "example");
    }

    @Bean
    public ExampleRecordDao exampleRecordDao() {
        return new ExampleRecordDao();
    }

    /** A group count by school. */
    @Getter
    @Setter
    public static class SchoolCount extends GroupCountBaseDto {
        private Long schoolId;
    }

    /** Today at noon: inside every date range that holds today. */
    public static Date todayNoon() {
        // Only the hour and minute are set, so seconds and milliseconds keep the current values.
        // The result is still inside today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTime();
    }

    /**
     * The class, term and grade stay null. Tests set classId themselves where they need it.
     */
    public static ExampleRecord record(long schoolId, long userId) {
        ExampleRecord record = new ExampleRecord();
        record.setSchoolId(schoolId);
        record.setUserId(userId);
        record.setCreateTime(todayNoon());
        return record;
    }

    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class)) {
            ExampleRecordDao dao = context.getBean(ExampleRecordDao.class);
            dao.save(record(1, 10));
            dao.save(record(1, 11));
            dao.save(record(2, 20));

            // Of users 10, 11 and 20 sorted desc, page 1 of size 2 prints 20 and 11, with a total
            // of 3.
            Page<ExampleRecord> page = dao.pageAll(1, 2, "userId desc");
            System.out.println("page 1 of the " + page.getTotalCount() + " records, newest user first:");
            page.getList().forEach(r -> System.out.println("  user " + r.getUserId() + " at school " + r.getSchoolId()));

            DateRangeParam today = new DateRangeParam();
            today.setDateRangeType(DateRangeEnum.DAY.intKey());
            today.setForwardMark(true);
            System.out.println("records of today by school:");
            // All three records are dated today, so school 1 prints 2 and school 2 prints 1.
            dao.groupQueryByEntityFields(today, new Field[]{Fields.field("schoolId")}, SchoolCount.class)
                    .forEach(c -> System.out.println("  school " + c.getSchoolId() + ": " + c.getCountNumber()));
        }
    }
}

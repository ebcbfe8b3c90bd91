-- Stand-in for the school server's database: seed data (own, made up), loaded after schema.sql.
-- One school; session 2024-2025 (current) and 2023-2024; classes I..V with sections A and B.
-- Logins: students 1001..1020 / pass<idno> (e.g. 1001 / pass1001; 1020 is cancelled), alumni 0901, 0902 in 2023-2024;
-- teachers 501..506 (or mobile 9810000501..) / teach<idno>; admin admin / admin123. Any session listed works for
-- teachers and the admin; a student logs in with its own session only.

INSERT INTO school VALUES (1, 'Green Valley Public School', '12 Park Road, Springfield', 'media/logo/logo.png',
  1, 1, 1, '18', '2.5', 'https://www.facebook.com/greenvalleyschool', 'http://www.company.example/',
  'https://www.youtube.com/greenvalleyschool', 1, 1, 2, 1, '2121', 'ftpuser', 'ftppass', '300000', 'gallery/');

INSERT INTO sessions VALUES ('2024-2025', 1, TRUE, DATE '2024-04-01', DATE '2025-03-31'),
  ('2023-2024', 1, FALSE, DATE '2023-04-01', DATE '2024-03-31');

INSERT INTO classes VALUES ('I', 1), ('II', 2), ('III', 3), ('IV', 4), ('V', 5);
INSERT INTO sections VALUES ('A', 1), ('B', 2);
INSERT INTO class_sections SELECT c.name, s.name FROM classes c CROSS JOIN sections s;

INSERT INTO students (idno, name, class, section, fincome, mobile, fname, mname, dob, gender, address, bus_id, stop_id, hostel) VALUES
 ('1001', 'Aarav Sharma', 'I', 'A', '1', '9876500001', 'Rajesh Sharma', 'Sunita Sharma', DATE '2018-04-12', 'Male', '4 Lake Road, Springfield', 1, 1, FALSE),
 ('1002', 'Diya Patel', 'I', 'A', '2', '9876500002', 'Mahesh Patel', 'Rekha Patel', DATE '2018-06-03', 'Female', '18 Hill View, Springfield', NULL, NULL, TRUE),
 ('1003', 'Vivaan Gupta', 'I', 'B', '1', '9876500003', 'Amit Gupta', 'Neha Gupta', DATE '2018-01-25', 'Male', '7 Station Road, Springfield', 1, 2, FALSE),
 ('1004', 'Ananya Singh', 'I', 'B', '2', '9876500004', 'Vikram Singh', 'Pooja Singh', DATE '2018-09-14', 'Female', '22 Green Park, Springfield', NULL, NULL, FALSE),
 ('1005', 'Arjun Verma', 'II', 'A', '1', '9876500005', 'Sanjay Verma', 'Kiran Verma', DATE '2017-03-08', 'Male', '9 Main Market, Springfield', 1, 1, FALSE),
 ('1006', 'Ishita Reddy', 'II', 'A', '2', '9876500006', 'Srinivas Reddy', 'Lakshmi Reddy', DATE '2017-11-30', 'Female', '3 Temple Street, Springfield', NULL, NULL, TRUE),
 ('1007', 'Kabir Mehta', 'II', 'B', '1', '9876500007', 'Rohit Mehta', 'Anjali Mehta', DATE '2017-07-19', 'Male', '15 Station Road, Springfield', 1, 2, FALSE),
 ('1008', 'Saanvi Nair', 'II', 'B', '2', '9876500008', 'Suresh Nair', 'Divya Nair', DATE '2017-12-05', 'Female', '40 River Side, Springfield', NULL, NULL, FALSE),
 ('1009', 'Reyansh Joshi', 'III', 'A', '1', '9876500009', 'Manoj Joshi', 'Seema Joshi', DATE '2016-02-22', 'Male', '11 Main Market, Springfield', 1, 1, FALSE),
 ('1010', 'Myra Kapoor', 'III', 'A', '2', '9876500010', 'Anil Kapoor', 'Ritu Kapoor', DATE '2016-08-09', 'Female', '6 Rose Avenue, Springfield', NULL, NULL, TRUE),
 ('1011', 'Aditya Rao', 'III', 'B', '1', '9876500011', 'Prakash Rao', 'Geeta Rao', DATE '2016-05-17', 'Male', '27 Green Park, Springfield', 2, 3, FALSE),
 ('1012', 'Kiara Das', 'III', 'B', '2', '9876500012', 'Sourav Das', 'Mitali Das', DATE '2016-12-28', 'Female', '8 College Road, Springfield', NULL, NULL, FALSE),
 ('1013', 'Vihaan Iyer', 'IV', 'A', '1', '9876500013', 'Ganesh Iyer', 'Priya Iyer', DATE '2015-04-30', 'Male', '31 Lake View, Springfield', 2, 4, FALSE),
 ('1014', 'Aadhya Menon', 'IV', 'A', '2', '9876500014', 'Ravi Menon', 'Shalini Menon', DATE '2015-10-11', 'Female', '2 Palm Grove, Springfield', NULL, NULL, TRUE),
 ('1015', 'Atharv Pillai', 'IV', 'B', '1', '9876500015', 'Mohan Pillai', 'Usha Pillai', DATE '2015-01-07', 'Male', '19 Green Park, Springfield', 2, 3, FALSE),
 ('1016', 'Navya Kulkarni', 'IV', 'B', '2', '9876500016', 'Deepak Kulkarni', 'Asha Kulkarni', DATE '2015-06-21', 'Female', '5 Mill Road, Springfield', NULL, NULL, FALSE),
 ('1017', 'Krishna Bose', 'V', 'A', '1', '9876500017', 'Arindam Bose', 'Rupa Bose', DATE '2014-09-02', 'Male', '44 Lake View, Springfield', 2, 4, FALSE),
 ('1018', 'Pari Chatterjee', 'V', 'A', '2', '9876500018', 'Subir Chatterjee', 'Mousumi Chatterjee', DATE '2014-12-16', 'Female', '10 Church Lane, Springfield', NULL, NULL, TRUE),
 ('1019', 'Ayaan Khan', 'V', 'B', '1', '9876500019', 'Imran Khan', 'Nazia Khan', DATE '2014-03-27', 'Male', '23 Green Park, Springfield', 2, 3, FALSE),
 ('1020', 'Riya Mishra', 'V', 'B', '2', '9876500020', 'Alok Mishra', 'Shweta Mishra', DATE '2014-07-13', 'Female', '14 Canal Road, Springfield', NULL, NULL, FALSE),
 ('0901', 'Rohan Saxena', 'V', 'A', '1', '9876500901', 'Pankaj Saxena', 'Meera Saxena', DATE '2013-05-10', 'Male', '12 Canal Road, Springfield', NULL, NULL, FALSE),
 ('0902', 'Tara Bhatt', 'V', 'B', '1', '9876500902', 'Nitin Bhatt', 'Kavya Bhatt', DATE '2013-08-24', 'Female', '9 Mill Road, Springfield', NULL, NULL, FALSE);
UPDATE students SET admissionno = 'ADM' || idno, password = 'pass' || idno, photo = 'st' || idno || '.png',
  email = LOWER(REPLACE(name, ' ', '.')) || '@mail.example', school_id = 1, foccupation = 'Service',
  session = CASE WHEN idno < '1000' THEN '2023-2024' ELSE '2024-2025' END,
  admission_date = CASE WHEN idno < '1000' THEN DATE '2019-04-02' ELSE DATE '2021-04-05' END,
  hostel_room = CASE WHEN hostel THEN 'H-' || idno END;
UPDATE students SET new_admission = TRUE, admission_date = DATE '2024-04-03' WHERE idno IN ('1004', '1008', '1012', '1016');
UPDATE students SET cancelled = TRUE, cancel_date = DATE '2024-11-18', cancel_reason = 'Family moved to another city' WHERE idno = '1020';

INSERT INTO teachers (idno, name, fname, sex, dob, doj, department, designation, qualification, experience, salery, mobile, address) VALUES
 ('501', 'Meena Kumari', 'Ram Prasad', 'Female', DATE '1985-02-14', DATE '2012-07-01', 'Languages', 'TGT English', 'M.A., B.Ed.', '12 years', '42000', '9810000501', '21 Rose Avenue, Springfield'),
 ('502', 'Suresh Yadav', 'Hari Yadav', 'Male', DATE '1980-08-20', DATE '2010-04-01', 'Languages', 'TGT Hindi', 'M.A., B.Ed.', '15 years', '45000', '9810000502', '8 College Road, Springfield'),
 ('503', 'Anita Desai', 'Mohan Desai', 'Female', DATE '1987-11-05', DATE '2014-07-01', 'Science', 'TGT Mathematics', 'M.Sc., B.Ed.', '10 years', '41000', '9810000503', '3 Palm Grove, Springfield'),
 ('504', 'Ramesh Iyer', 'Krishnan Iyer', 'Male', DATE '1983-04-17', DATE '2011-04-01', 'Science', 'TGT Science', 'M.Sc., B.Ed.', '13 years', '43000', '9810000504', '17 Lake View, Springfield'),
 ('505', 'Kavita Joshi', 'Dinesh Joshi', 'Female', DATE '1990-06-09', DATE '2016-07-01', 'Humanities', 'TGT Social Studies', 'M.A., B.Ed.', '8 years', '38000', '9810000505', '26 Temple Street, Springfield'),
 ('506', 'Farhan Ali', 'Salim Ali', 'Male', DATE '1992-01-23', DATE '2018-07-01', 'Languages', 'PRT', 'B.A., B.Ed.', '6 years', '32000', '9810000506', '12 Mill Road, Springfield');
UPDATE teachers SET mname = 'Kamla Devi', foccupation = 'Retired', shift = 'Morning', medium = 'English',
  email = LOWER(REPLACE(name, ' ', '.')) || '@mail.example', photo = 't' || idno || '.png', session = '2024-2025',
  status = 'Active', udate = DATE '2024-04-01', password = 'teach' || idno, school_id = 1, added_by = '1';

INSERT INTO admins VALUES (1, 'admin', 'admin123', 'Principal Office', 'admin1.png', '9810000001', 'office@mail.example', 1, '2024-2025');

INSERT INTO subjects (class, subject, ord) SELECT c.name, t.subject, t.ord FROM classes c CROSS JOIN
 (VALUES ('English', 1), ('Hindi', 2), ('Mathematics', 3), ('Science', 4), ('Social Studies', 5)) AS t(subject, ord)
 ORDER BY c.ord, t.ord;
INSERT INTO teacher_subjects (teacher_idno, class, section, subject, session)
 SELECT CASE WHEN s.ord = 2 AND c.ord >= 4 THEN '506' ELSE CAST(500 + s.ord AS VARCHAR) END, cs.class, cs.section, s.subject, '2024-2025'
 FROM class_sections cs JOIN classes c ON c.name = cs.class JOIN subjects s ON s.class = cs.class;
INSERT INTO class_teachers VALUES ('I', 'A', '2024-2025', '501'), ('I', 'B', '2024-2025', '502'), ('II', 'A', '2024-2025', '503'),
 ('II', 'B', '2024-2025', '504'), ('III', 'A', '2024-2025', '505'), ('III', 'B', '2024-2025', '506'), ('IV', 'A', '2024-2025', '501'),
 ('IV', 'B', '2024-2025', '502'), ('V', 'A', '2024-2025', '503'), ('V', 'B', '2024-2025', '504');

INSERT INTO holidays SELECT DATEADD(DAY, x, DATE '2024-05-20'), 'Summer Vacation', '2024-2025' FROM SYSTEM_RANGE(0, 41);
INSERT INTO holidays VALUES (DATE '2024-08-15', 'Independence Day', '2024-2025'), (DATE '2024-10-02', 'Gandhi Jayanti', '2024-2025'),
 (DATE '2024-10-31', 'Diwali', '2024-2025'), (DATE '2024-12-25', 'Christmas', '2024-2025'),
 (DATE '2025-01-26', 'Republic Day', '2024-2025'), (DATE '2025-03-14', 'Holi', '2024-2025');

INSERT INTO attendance (idno, adate, att, session, school_id, added_by)
 SELECT s.idno, DATEADD(DAY, r.x, DATE '2024-04-01'),
  CASE WHEN MOD(r.x + CAST(s.idno AS INT), 19) = 0 THEN 'A' WHEN MOD(r.x * 3 + CAST(s.idno AS INT), 47) = 0 THEN 'L' ELSE 'P' END,
  s.session, 1, (SELECT ct.teacher_idno FROM class_teachers ct WHERE ct.class = s.class AND ct.section = s.section AND ct.session = s.session)
 FROM students s CROSS JOIN SYSTEM_RANGE(0, 364) r
 WHERE s.session = '2024-2025' AND EXTRACT(ISO_DAY_OF_WEEK FROM DATEADD(DAY, r.x, DATE '2024-04-01')) <> 7
  AND DATEADD(DAY, r.x, DATE '2024-04-01') NOT IN (SELECT hdate FROM holidays);

-- two homework items a school day for every class and section
INSERT INTO homework (class, section, subject, assignment_type, detail, file, hdate, session, school_id, added_by)
 SELECT cs.class, cs.section, sb.subject, CASE MOD(r.x, 3) WHEN 0 THEN 'Written' WHEN 1 THEN 'Reading' ELSE 'Project' END,
  CASE sb.ord WHEN 1 THEN 'Read the lesson and write ten new words with meanings' WHEN 2 THEN 'Write the poem in your notebook'
   WHEN 3 THEN 'Solve the exercise questions' WHEN 4 THEN 'Draw and label the diagram' ELSE 'Answer the questions at the end of the chapter' END
   || ' (chapter ' || (MOD(r.x, 12) + 1) || ')',
  CASE WHEN MOD(r.x, 4) = 0 THEN 'media/homework/hw' || sb.ord || '.png' ELSE 'NA' END,
  DATEADD(DAY, r.x, DATE '2024-04-01'), '2024-2025', 1,
  (SELECT ts.teacher_idno FROM teacher_subjects ts WHERE ts.class = cs.class AND ts.section = cs.section AND ts.subject = sb.subject)
 FROM class_sections cs CROSS JOIN SYSTEM_RANGE(0, 364) r CROSS JOIN (VALUES (0), (2)) AS k(o)
  JOIN subjects sb ON sb.class = cs.class AND sb.ord = MOD(r.x + k.o, 5) + 1
 WHERE EXTRACT(ISO_DAY_OF_WEEK FROM DATEADD(DAY, r.x, DATE '2024-04-01')) <> 7
  AND DATEADD(DAY, r.x, DATE '2024-04-01') NOT IN (SELECT hdate FROM holidays);

INSERT INTO notices (notice_type, notice_head, notice_detail, file, ndate, session, school_id, added_by) VALUES
 (2, 'Welcome back', 'School reopens on 2 April. Classes start at 8:00 am sharp. Please bring the new books.', 'media/circular/c1.png', DATE '2024-04-01', '2024-2025', 1, '1'),
 (2, 'Summer vacation', 'The school stays closed for summer vacation from 20 May to 30 June.', '', DATE '2024-05-15', '2024-2025', 1, '1'),
 (2, 'Independence Day', 'Students will assemble at 7:30 am on 15 August for the flag hoisting.', 'media/circular/c3.png', DATE '2024-08-10', '2024-2025', 1, '1'),
 (2, 'Half-yearly examinations', 'The half-yearly examinations of classes IV and V begin on 23 September.', '', DATE '2024-09-05', '2024-2025', 1, '1'),
 (2, 'Parent-teacher meeting', 'A parent-teacher meeting will be held on Saturday, 23 November, from 9 am to 12 noon.', '', DATE '2024-11-20', '2024-2025', 1, '1'),
 (2, 'Annual Day', 'The Annual Day function will be held on 8 February. Parents are invited.', 'media/circular/c6.png', DATE '2025-01-20', '2024-2025', 1, '1'),
 (1, 'Staff meeting', 'All teachers will meet in the staff room on Monday at 2 pm.', '', DATE '2024-04-05', '2024-2025', 1, '1'),
 (1, 'Question papers', 'Submit the half-yearly question papers to the office by 10 September.', '', DATE '2024-08-28', '2024-2025', 1, '1'),
 (1, 'Result entry', 'Enter the term 2 marks in the app by 15 January.', 'media/circular/c9.png', DATE '2025-01-02', '2024-2025', 1, '1');
INSERT INTO notice_classes VALUES (4, 'IV'), (4, 'V');

INSERT INTO exam_terms (pattern, exam_name, max_mark, ord) VALUES (1, 'Term 1', 100, 1), (1, 'Term 2', 100, 2), (1, 'Final', 100, 3),
 (2, 'Quarterly', 50, 1), (2, 'Half Yearly', 50, 2), (2, 'Annual', 100, 3);
INSERT INTO exam_subjects (pattern, class, subject, ord) SELECT p.x, s.class, s.subject, s.ord FROM subjects s CROSS JOIN SYSTEM_RANGE(1, 2) p;
INSERT INTO marks (idno, class, pattern, term, subject, obtain, max_mark, session, school_id)
 SELECT s.idno, s.class, t.pattern, t.exam_name, es.subject,
  CASE WHEN t.pattern = 1 THEN 45 + MOD(CAST(s.idno AS INT) * 7 + es.ord * 13 + t.ord * 11, 54) ELSE 20 + MOD(CAST(s.idno AS INT) * 7 + es.ord * 13, 30) END,
  t.max_mark, s.session, 1
 FROM students s JOIN exam_subjects es ON es.class = s.class JOIN exam_terms t ON t.pattern = es.pattern
 WHERE s.session = '2024-2025' AND (t.pattern = 1 OR t.ord = 1);

INSERT INTO performance (idno, class, section, comment, pdate, session, school_id, added_by)
 SELECT s.idno, s.class, s.section,
  CASE MOD(CAST(s.idno AS INT) + k.x, 4) WHEN 0 THEN 'Works hard and takes part in class.' WHEN 1 THEN 'Good handwriting; needs to read more at home.'
   WHEN 2 THEN 'Very good in mathematics; should speak up more.' ELSE 'Regular and neat; homework always on time.' END,
  CASE k.x WHEN 1 THEN DATE '2024-07-15' WHEN 2 THEN DATE '2024-10-21' ELSE DATE '2025-01-17' END, s.session, 1,
  (SELECT ct.teacher_idno FROM class_teachers ct WHERE ct.class = s.class AND ct.section = s.section AND ct.session = s.session)
 FROM students s CROSS JOIN SYSTEM_RANGE(1, 3) k WHERE s.session = '2024-2025';

INSERT INTO syllabus (class, section, image, udate, session, school_id, added_by)
 SELECT cs.class, cs.section, 'media/syllabus/' || cs.class || '-' || cs.section || '-' || p.x || '.png', DATE '2024-04-02', '2024-2025', 1, '1'
 FROM class_sections cs CROSS JOIN SYSTEM_RANGE(1, 2) p;
INSERT INTO timetable (class, section, image, udate, session, school_id, added_by)
 SELECT cs.class, cs.section, 'media/timetable/' || cs.class || '-' || cs.section || '-' || p.x || '.png', DATE '2024-04-02', '2024-2025', 1, '1'
 FROM class_sections cs CROSS JOIN SYSTEM_RANGE(1, 2) p;

INSERT INTO gallery_heads (head, session, school_id) VALUES ('Annual Day', '2024-2025', 1), ('Sports Day', '2024-2025', 1), ('Science Fair', '2024-2025', 1);
INSERT INTO gallery_images (head_id, image_name, udate, session, school_id, added_by)
 SELECT h.id, LOWER(REPLACE(h.head, ' ', '_')) || '_' || p.x || '.png', DATE '2024-12-01', '2024-2025', 1, '1'
 FROM gallery_heads h CROSS JOIN SYSTEM_RANGE(1, 3) p;

INSERT INTO buses VALUES
 (1, 'Bus 1', 'DL01AB1234', 'Main Market - Station Road - School', 'Mahesh Kumar', '9810001001', 'Ravi Kumar', '9810001002', 'Sunil Verma', '9810001003', 1),
 (2, 'Bus 2', 'DL01CD5678', 'Green Park - Lake View - School', 'Harish Chand', '9810001004', 'Gopal Das', '9810001005', 'Pooja Sharma', '9810001006', 1);
INSERT INTO bus_stops VALUES (1, 1, 'Main Market', '07:10', 800), (2, 1, 'Station Road', '07:25', 700),
 (3, 2, 'Green Park', '07:05', 900), (4, 2, 'Lake View', '07:20', 750);

-- fees: monthly heads (ord 1..12 = April..March); paid up to a month that differs by student
INSERT INTO fee_items (idno, session, subject, ord, fmonth, label, amount, given, paid_date, status)
 SELECT s.idno, s.session, h.subject, r.x, MOD(r.x + 2, 12) + 1, NULL,
  CASE h.subject WHEN 'Tuition Fee' THEN 1000 + 100 * c.ord WHEN 'Hostel Fee' THEN 2500 ELSE (SELECT fee FROM bus_stops WHERE id = s.stop_id) END,
  0, NULL, 'Due'
 FROM students s JOIN classes c ON c.name = s.class CROSS JOIN SYSTEM_RANGE(1, 12) r
  CROSS JOIN (VALUES ('Tuition Fee'), ('Transport Fee'), ('Hostel Fee')) AS h(subject)
 WHERE s.session = '2024-2025' AND (h.subject = 'Tuition Fee' OR (h.subject = 'Hostel Fee' AND s.hostel) OR (h.subject = 'Transport Fee' AND s.stop_id IS NOT NULL));
UPDATE fee_items f SET status = 'Paid', given = amount,
  paid_date = DATEADD(DAY, MOD(CAST(idno AS INT), 9), DATEADD(MONTH, ord - 1, DATE '2024-04-03'))
 WHERE ord <= 3 + MOD(CAST(idno AS INT), 5);
INSERT INTO fee_items (idno, session, subject, ord, fmonth, label, amount, given, paid_date, status)
 SELECT s.idno, s.session, 'Hostel Other Fee', k.o, k.m, k.l, k.a, k.g, k.d, 'Due'
 FROM students s CROSS JOIN (VALUES (1, 4, 'Mess Charges', 3000, 1500, DATE '2024-04-08'), (2, 10, 'Laundry Charges', 1200, 0, NULL)) AS k(o, m, l, a, g, d)
 WHERE s.session = '2024-2025' AND s.hostel;
INSERT INTO fee_items (idno, session, subject, ord, fmonth, label, amount, given, paid_date, status)
 SELECT s.idno, s.session, 'Other Fee', k.o, k.m, k.l, k.a, k.g, k.d, k.st
 FROM students s CROSS JOIN (VALUES (1, 4, 'Annual Charges', 2000, 2000, DATE '2024-04-05', 'Paid'), (2, 7, 'Sports Fee', 800, 300, DATE '2024-07-09', 'Due'),
  (3, 9, 'Exam Fee', 500, 0, NULL, 'Due')) AS k(o, m, l, a, g, d, st)
 WHERE s.session = '2024-2025';

INSERT INTO receipts (idno, session, udate, months, total, paid, remaining, payment_mode, added_by, detail, school_id)
 SELECT f.idno, f.session, f.paid_date, CAST(f.ord AS VARCHAR), SUM(f.given), SUM(f.given), 0,
  CASE MOD(f.ord, 3) WHEN 0 THEN 'Cheque' WHEN 1 THEN 'Cash' ELSE 'Online' END, 'Principal Office',
  '{' || LISTAGG('"' || f.subject || '":"' || f.given || '"', ',') WITHIN GROUP (ORDER BY f.subject) || '}', 1
 FROM fee_items f WHERE f.status = 'Paid' AND f.subject IN ('Tuition Fee', 'Transport Fee', 'Hostel Fee')
 GROUP BY f.idno, f.session, f.paid_date, f.ord ORDER BY f.paid_date, f.idno;
INSERT INTO receipts (idno, session, udate, months, total, paid, remaining, payment_mode, added_by, detail, school_id)
 SELECT f.idno, f.session, f.paid_date, '1', f.amount, f.given, f.amount - f.given, 'Cash', 'Principal Office',
  '{"' || f.label || '":"' || f.given || '"}', 1
 FROM fee_items f WHERE f.subject IN ('Other Fee', 'Hostel Other Fee') AND f.given > 0;

INSERT INTO expenses (edate, head, detail, amount, paid_to, payment_mode, session, school_id, added_by) VALUES
 (DATE '2024-04-04', 'Stationery', 'Registers and chalk', 3500, 'City Stationers', 'Cash', '2024-2025', 1, '1'),
 (DATE '2024-04-15', 'Electricity', 'Bill for March', 12800, 'Power Board', 'Online', '2024-2025', 1, '1'),
 (DATE '2024-05-06', 'Repairs', 'Classroom fans', 6200, 'Sharma Electricals', 'Cash', '2024-2025', 1, '1'),
 (DATE '2024-07-02', 'Books', 'Library books', 18400, 'Book House', 'Cheque', '2024-2025', 1, '1'),
 (DATE '2024-08-12', 'Events', 'Independence Day decoration', 4100, 'Decor Point', 'Cash', '2024-2025', 1, '1'),
 (DATE '2024-09-18', 'Transport', 'Bus servicing', 9600, 'Auto Works', 'Cheque', '2024-2025', 1, '1'),
 (DATE '2024-11-05', 'Electricity', 'Bill for October', 11900, 'Power Board', 'Online', '2024-2025', 1, '1'),
 (DATE '2025-01-28', 'Events', 'Annual Day stage', 15200, 'Decor Point', 'Cheque', '2024-2025', 1, '1');
INSERT INTO enquiries (edate, name, fname, mobile, class, address, remark, session, school_id) VALUES
 (DATE '2024-04-02', 'Yash Agarwal', 'Nikhil Agarwal', '9876511001', 'II', '5 Rose Avenue, Springfield', 'Wants the bus facility', '2024-2025', 1),
 (DATE '2024-04-09', 'Zoya Siddiqui', 'Aamir Siddiqui', '9876511002', 'I', '17 River Side, Springfield', 'Visit on Saturday', '2024-2025', 1),
 (DATE '2024-06-24', 'Dev Malhotra', 'Karan Malhotra', '9876511003', 'IV', '2 College Road, Springfield', 'Asked for the fee structure', '2024-2025', 1),
 (DATE '2024-12-03', 'Nisha Rawat', 'Pradeep Rawat', '9876511004', 'III', '30 Hill View, Springfield', 'Hostel enquiry', '2024-2025', 1),
 (DATE '2025-02-11', 'Om Tiwari', 'Sandeep Tiwari', '9876511005', 'I', '8 Lake Road, Springfield', 'Admission for next session', '2024-2025', 1);

-- files the rows above name, served as plain coloured PNGs until replaced
INSERT INTO media (path, content_type, color) VALUES ('media/logo/logo.png', 'image/png', '#1565C0');
INSERT INTO media (path, content_type, color) SELECT 'media/photo/' || photo, 'image/png', '#64B5F6' FROM students;
INSERT INTO media (path, content_type, color) SELECT 'media/photo/' || photo, 'image/png', '#81C784' FROM teachers;
INSERT INTO media (path, content_type, color) SELECT 'media/photo/' || photo, 'image/png', '#FFB74D' FROM admins;
INSERT INTO media (path, content_type, color) SELECT DISTINCT file, 'image/png', '#4DB6AC' FROM homework WHERE file <> 'NA';
INSERT INTO media (path, content_type, color) SELECT file, 'image/png', '#F06292' FROM notices WHERE file <> '';
INSERT INTO media (path, content_type, color) SELECT image, 'image/png', '#FFF176' FROM syllabus;
INSERT INTO media (path, content_type, color) SELECT image, 'image/png', '#A1887F' FROM timetable;
INSERT INTO media (path, content_type, color) SELECT 'media/gallery/' || image_name, 'image/png',
 CASE MOD(id, 3) WHEN 0 THEN '#BA68C8' WHEN 1 THEN '#4FC3F7' ELSE '#AED581' END FROM gallery_images;

-- Stand-in for the school server's database: the schema (own design, written from the app's callers).
-- H2, in memory. Column names follow the JSON keys the app reads where they can.
-- Avoided reserved words: ord (order), fmonth (month), adate/hdate/ndate/pdate/udate/edate (date).
-- Conventions: class and section are their names ('I'..'V', 'A'/'B'); a session is 'YYYY-YYYY';
-- photo columns hold a bare file name served at media/photo/<name>; file/image columns hold a media
-- path ('media/...'), or '' / 'NA' when there is none. fee_items.fmonth is the calendar month (1 = January).

CREATE TABLE school (
  id INT PRIMARY KEY,
  site_name VARCHAR(100), address VARCHAR(200), logo VARCHAR(200),
  app_version INT, fee_month INT, result_pattern INT,
  gst VARCHAR(10), convenience VARCHAR(10),
  facebook_url VARCHAR(200), school_website VARCHAR(200), youtube VARCHAR(200),
  homework_sms_status INT, st_circular_sms_status INT, att_pre_status INT, att_abs_status INT,
  ftp_port VARCHAR(10), ftp_uid VARCHAR(50), ftp_pass VARCHAR(50), ftp_timeout VARCHAR(10), ftp_folder_path VARCHAR(100)
);

CREATE TABLE sessions (
  name VARCHAR(9) PRIMARY KEY, school_id INT, is_current BOOLEAN, start_date DATE, end_date DATE
);

CREATE TABLE classes (name VARCHAR(20) PRIMARY KEY, ord INT);
CREATE TABLE sections (name VARCHAR(10) PRIMARY KEY, ord INT);
CREATE TABLE class_sections (class VARCHAR(20), section VARCHAR(10), PRIMARY KEY (class, section));

CREATE TABLE students (
  idno VARCHAR(20) PRIMARY KEY, admissionno VARCHAR(20) UNIQUE, name VARCHAR(100),
  class VARCHAR(20), section VARCHAR(10), fincome VARCHAR(10),          -- fincome = roll number
  mobile VARCHAR(15), fname VARCHAR(100), mname VARCHAR(100), foccupation VARCHAR(50),
  dob DATE, gender VARCHAR(10), address VARCHAR(200), email VARCHAR(100), photo VARCHAR(100),
  session VARCHAR(9), password VARCHAR(50), school_id INT,
  admission_date DATE, new_admission BOOLEAN DEFAULT FALSE,
  cancelled BOOLEAN DEFAULT FALSE, cancel_date DATE, cancel_reason VARCHAR(200),
  bus_id INT, stop_id INT, hostel BOOLEAN DEFAULT FALSE, hostel_room VARCHAR(10)
);

CREATE TABLE teachers (
  idno VARCHAR(20) PRIMARY KEY, name VARCHAR(100), fname VARCHAR(100), mname VARCHAR(100), foccupation VARCHAR(50),
  sex VARCHAR(10), dob DATE, doj DATE, department VARCHAR(50), designation VARCHAR(50), qualification VARCHAR(100),
  experience VARCHAR(20), salery VARCHAR(20), shift VARCHAR(20), medium VARCHAR(20),
  email VARCHAR(100), mobile VARCHAR(15) UNIQUE, address VARCHAR(200), photo VARCHAR(100),
  session VARCHAR(9), status VARCHAR(10), udate DATE, password VARCHAR(50), school_id INT, added_by VARCHAR(20)
);

CREATE TABLE admins (
  id INT PRIMARY KEY, login_id VARCHAR(50) UNIQUE, password VARCHAR(50), name VARCHAR(100), photo VARCHAR(100),
  mobile VARCHAR(15), email VARCHAR(100), school_id INT, session VARCHAR(9)
);

-- subjects of a class (homework's app-subject_assignment: id, class, subject)
CREATE TABLE subjects (id INT AUTO_INCREMENT PRIMARY KEY, class VARCHAR(20), subject VARCHAR(50), ord INT);
-- who teaches what
CREATE TABLE teacher_subjects (
  id INT AUTO_INCREMENT PRIMARY KEY, teacher_idno VARCHAR(20), class VARCHAR(20), section VARCHAR(10),
  subject VARCHAR(50), session VARCHAR(9)
);
CREATE TABLE class_teachers (
  class VARCHAR(20), section VARCHAR(10), session VARCHAR(9), teacher_idno VARCHAR(20),
  PRIMARY KEY (class, section, session)
);

-- attendance: one row per student and marked day; att 'P' present, 'A' absent, 'L' leave.
-- Sundays and the days in holidays are holidays (no rows).
CREATE TABLE holidays (hdate DATE PRIMARY KEY, title VARCHAR(100), session VARCHAR(9));
CREATE TABLE attendance (
  id INT AUTO_INCREMENT PRIMARY KEY, idno VARCHAR(20), adate DATE, att VARCHAR(1),
  session VARCHAR(9), school_id INT, added_by VARCHAR(20), UNIQUE (idno, adate)
);

CREATE TABLE homework (
  id INT AUTO_INCREMENT PRIMARY KEY, class VARCHAR(20), section VARCHAR(10), subject VARCHAR(50),
  assignment_type VARCHAR(50), detail VARCHAR(1000), file VARCHAR(200), hdate DATE,
  session VARCHAR(9), school_id INT, added_by VARCHAR(20)
);

-- circulars: notice_type 2 = student circular, 1 = teacher circular; status 1 = shown
CREATE TABLE notices (
  id INT AUTO_INCREMENT PRIMARY KEY, notice_type INT, notice_head VARCHAR(200), notice_detail VARCHAR(2000),
  file VARCHAR(200), ndate DATE, session VARCHAR(9), school_id INT, status INT DEFAULT 1, added_by VARCHAR(20)
);
-- the classes a notice is for; a notice with no rows here is for every class
CREATE TABLE notice_classes (notice_id INT, class VARCHAR(20), PRIMARY KEY (notice_id, class));

-- results: pattern 1 = normal terms, 2 = MP board terms
CREATE TABLE exam_terms (id INT AUTO_INCREMENT PRIMARY KEY, pattern INT, exam_name VARCHAR(50), max_mark INT, ord INT);
CREATE TABLE exam_subjects (id INT AUTO_INCREMENT PRIMARY KEY, pattern INT, class VARCHAR(20), subject VARCHAR(50), ord INT);
CREATE TABLE marks (
  id INT AUTO_INCREMENT PRIMARY KEY, idno VARCHAR(20), class VARCHAR(20), pattern INT, term VARCHAR(50),
  subject VARCHAR(50), obtain DECIMAL(6,2), max_mark INT, session VARCHAR(9), school_id INT,
  UNIQUE (idno, pattern, term, subject, session)
);

CREATE TABLE performance (
  id INT AUTO_INCREMENT PRIMARY KEY, idno VARCHAR(20), class VARCHAR(20), section VARCHAR(10),
  comment VARCHAR(1000), pdate DATE, session VARCHAR(9), school_id INT, added_by VARCHAR(20)
);

CREATE TABLE syllabus (
  id INT AUTO_INCREMENT PRIMARY KEY, class VARCHAR(20), section VARCHAR(10), image VARCHAR(200),
  udate DATE, session VARCHAR(9), school_id INT, added_by VARCHAR(20)
);
CREATE TABLE timetable (
  id INT AUTO_INCREMENT PRIMARY KEY, class VARCHAR(20), section VARCHAR(10), image VARCHAR(200),
  udate DATE, session VARCHAR(9), school_id INT, added_by VARCHAR(20)
);

-- gallery: image_name is the bare file name, served at media/gallery/<image_name>
CREATE TABLE gallery_heads (id INT AUTO_INCREMENT PRIMARY KEY, head VARCHAR(100), session VARCHAR(9), school_id INT);
CREATE TABLE gallery_images (
  id INT AUTO_INCREMENT PRIMARY KEY, head_id INT, image_name VARCHAR(200), udate DATE,
  session VARCHAR(9), school_id INT, added_by VARCHAR(20)
);

CREATE TABLE buses (
  id INT PRIMARY KEY, bus_name VARCHAR(50), bus_no VARCHAR(20), bus_root VARCHAR(200),
  driver_name VARCHAR(100), driver_no VARCHAR(15), conductor_name VARCHAR(100), conductor_no VARCHAR(15),
  incharge_name VARCHAR(100), incharge_no VARCHAR(15), school_id INT
);
CREATE TABLE bus_stops (id INT PRIMARY KEY, bus_id INT, stop_name VARCHAR(100), pickup_time VARCHAR(10), fee INT);

-- fees: one row per head and month (subject = 'Tuition Fee', 'Transport Fee', 'Hostel Fee', 'Hostel Other Fee',
-- 'Other Fee'); label = the row's name for 'Hostel Other Fee' / 'Other Fee' (e.g. 'Exam Fee'), else NULL;
-- fmonth = calendar month; status 'Paid' or 'Due'; given = amount paid so far
CREATE TABLE fee_items (
  id INT AUTO_INCREMENT PRIMARY KEY, idno VARCHAR(20), session VARCHAR(9), subject VARCHAR(50), ord INT,
  fmonth INT, label VARCHAR(50), amount INT, given INT, paid_date DATE, status VARCHAR(10)
);
-- receipts: months = fee-year month numbers (1 = April) joined by ','; detail = JSON text {head: amount}
CREATE TABLE receipts (
  id INT AUTO_INCREMENT PRIMARY KEY, idno VARCHAR(20), session VARCHAR(9), udate DATE, months VARCHAR(50),
  total INT, paid INT, remaining INT, payment_mode VARCHAR(20), added_by VARCHAR(50), detail VARCHAR(1000), school_id INT
);
-- online payment attempts (the payment page stand-in answers unpaid)
CREATE TABLE payments (
  id INT AUTO_INCREMENT PRIMARY KEY, txn_id VARCHAR(100), idno VARCHAR(20), session VARCHAR(9), pay_type VARCHAR(20),
  months VARCHAR(50), amount DECIMAL(10,2), status VARCHAR(10), created TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE expenses (
  id INT AUTO_INCREMENT PRIMARY KEY, edate DATE, head VARCHAR(100), detail VARCHAR(500), amount INT,
  paid_to VARCHAR(100), payment_mode VARCHAR(20), session VARCHAR(9), school_id INT, added_by VARCHAR(20)
);
CREATE TABLE enquiries (
  id INT AUTO_INCREMENT PRIMARY KEY, edate DATE, name VARCHAR(100), fname VARCHAR(100), mobile VARCHAR(15),
  class VARCHAR(20), address VARCHAR(200), remark VARCHAR(500), session VARCHAR(9), school_id INT
);

-- every message app_message.php was asked to send
CREATE TABLE sms_log (
  id INT AUTO_INCREMENT PRIMARY KEY, mobile VARCHAR(15), str VARCHAR(2000), page VARCHAR(100),
  session VARCHAR(9), school_id VARCHAR(10), added_by VARCHAR(20), sent_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

-- served files, by path ('media/photo/x.png'); a row with no bytes is served as a plain PNG of its colour
CREATE TABLE media (
  path VARCHAR(300) PRIMARY KEY, content_type VARCHAR(50), color VARCHAR(7), bytes VARBINARY(16000000),
  created TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

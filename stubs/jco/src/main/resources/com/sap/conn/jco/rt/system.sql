-- The in-process SAP system stand-in: its users (schema SEC, not readable through functions) and its transparent tables (schema PUBLIC, the data dictionary).
CREATE SCHEMA SEC;
CREATE TABLE SEC.USR02(MANDT VARCHAR(3), BNAME VARCHAR(12), PASSWORD VARCHAR(40), PRIMARY KEY(MANDT, BNAME));
INSERT INTO SEC.USR02 VALUES ('100', 'DEVELOPER', 'init1234'), ('100', 'REPORTER', 'reports'), ('200', 'TRAINER', 'train200');

CREATE TABLE T001W(
  MANDT VARCHAR(3) COMMENT 'Client', WERKS VARCHAR(4) COMMENT 'Plant', NAME1 VARCHAR(30) COMMENT 'Name',
  ORT01 VARCHAR(25) COMMENT 'City', LAND1 VARCHAR(3) COMMENT 'Country key', PRIMARY KEY(MANDT, WERKS));
INSERT INTO T001W VALUES
  ('100', '1000', 'Plant Hamburg', 'Hamburg', 'DE'), ('100', '1100', 'Plant Berlin', 'Berlin', 'DE'),
  ('100', '2000', 'Plant Lyon', 'Lyon', 'FR'), ('200', '9000', 'Training plant', 'Leipzig', 'DE');

CREATE TABLE MARA(
  MANDT VARCHAR(3) COMMENT 'Client', MATNR VARCHAR(18) COMMENT 'Material', ERSDA DATE COMMENT 'Created on',
  MTART VARCHAR(4) COMMENT 'Material type', MATKL VARCHAR(9) COMMENT 'Material group', MEINS VARCHAR(3) COMMENT 'Base unit',
  BRGEW DECIMAL(13, 3) COMMENT 'Gross weight', PRIMARY KEY(MANDT, MATNR));
INSERT INTO MARA VALUES
  ('100', 'FIN-400', DATE '2024-02-10', 'FERT', 'BIKE', 'PC', 14.200), ('100', 'FIN-500', DATE '2024-05-05', 'FERT', 'BIKE', 'PC', 9.800),
  ('100', 'RAW-100', DATE '2023-01-15', 'ROH', 'STEEL', 'KG', 1.000), ('100', 'RAW-200', DATE '2023-03-02', 'ROH', 'PLASTIC', 'KG', 1.000),
  ('100', 'SEMI-300', DATE '2023-06-20', 'HALB', 'FRAME', 'PC', 12.500), ('200', 'FIN-400', DATE '2022-11-11', 'FERT', 'BIKE', 'PC', 14.000);

CREATE TABLE MAKT(
  MANDT VARCHAR(3) COMMENT 'Client', MATNR VARCHAR(18) COMMENT 'Material', SPRAS VARCHAR(1) COMMENT 'Language',
  MAKTX VARCHAR(40) COMMENT 'Material description', PRIMARY KEY(MANDT, MATNR, SPRAS), FOREIGN KEY(MANDT, MATNR) REFERENCES MARA);
INSERT INTO MAKT VALUES
  ('100', 'FIN-400', 'D', 'Trekkingrad'), ('100', 'FIN-400', 'E', 'Touring bike'), ('100', 'FIN-500', 'E', 'City bike'),
  ('100', 'RAW-100', 'D', 'Stahlrohr'), ('100', 'RAW-100', 'E', 'Steel tube'), ('100', 'RAW-200', 'E', 'Plastic granulate'),
  ('100', 'SEMI-300', 'D', 'Rahmen'), ('100', 'SEMI-300', 'E', 'Frame'), ('200', 'FIN-400', 'E', 'Touring bike (training)');

CREATE TABLE MARC(
  MANDT VARCHAR(3) COMMENT 'Client', MATNR VARCHAR(18) COMMENT 'Material', WERKS VARCHAR(4) COMMENT 'Plant',
  LABST DECIMAL(13, 3) COMMENT 'Unrestricted stock', PRIMARY KEY(MANDT, MATNR, WERKS),
  FOREIGN KEY(MANDT, MATNR) REFERENCES MARA, FOREIGN KEY(MANDT, WERKS) REFERENCES T001W);
INSERT INTO MARC VALUES
  ('100', 'FIN-400', '1000', 15.000), ('100', 'FIN-400', '2000', 7.000), ('100', 'FIN-500', '1100', 22.000),
  ('100', 'RAW-100', '1000', 500.000), ('100', 'RAW-100', '1100', 120.000), ('100', 'RAW-200', '1000', 80.000),
  ('100', 'SEMI-300', '1000', 40.000), ('200', 'FIN-400', '9000', 3.000);

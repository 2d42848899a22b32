insert into Accounts (GUID, Number, Code, Name, LatinName, IsView, ParentGUID, Type) values ('432bf919-cb5b-4246-8ee9-2b6ef4f1c087', 6, '4', 'Sales', 'المبيعات', 1, '00000000-0000-0000-0000-000000000000', 1)
GO
insert into Accounts (GUID, Number, Code, Name, LatinName, IsView, ParentGUID, Type) values ('2842ac64-2873-42d9-8eca-5dbf323e4ce3', 7, '5', 'Purchases', 'المشتريات', 1, '00000000-0000-0000-0000-000000000000', 1)
GO
insert into Accounts (GUID, Number, Code, Name, LatinName, IsView, ParentGUID, Type) values ('7a6a6172-8912-405d-92a5-7059e5464f4f', 8, '6', 'First period inventory', 'بضاعة أول المدة', 1, '00000000-0000-0000-0000-000000000000', 1)
GO
insert into BillsPatterns (GUID, Number, Code, Name, LatinName, IsView, Ord, DefBillAccGUID, DefCashAccGUID, DefStoreGUID, BillType, DefPrice, IsAutoEntry, IsInput, IsUnity, IsPrice, IsNotes, Type) values ('bed90a3a-20f0-4a49-943c-971864b67967', 1, '1', 'Purchase', 'فاتورة شراء', 1, 1, '2842ac64-2873-42d9-8eca-5dbf323e4ce3', 'e6a29055-00c0-4095-bb6e-f2ead2da1c6c', '4aed768f-053b-4d9f-b07d-42a408c66425', 0, 0, 1, 1, 1, 1, 1, 1)
GO
insert into BillsPatterns (GUID, Number, Code, Name, LatinName, IsView, Ord, DefBillAccGUID, DefCashAccGUID, DefStoreGUID, BillType, DefPrice, IsAutoEntry, IsInput, IsUnity, IsPrice, IsNotes, Type) values ('8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2', 2, '2', 'Sales', 'فاتورة مبيع', 1, 2, '432bf919-cb5b-4246-8ee9-2b6ef4f1c087', 'e6a29055-00c0-4095-bb6e-f2ead2da1c6c', '4aed768f-053b-4d9f-b07d-42a408c66425', 1, 6, 1, 0, 1, 1, 1, 1)
GO
insert into BillsPatterns (GUID, Number, Code, Name, LatinName, IsView, Ord, DefBillAccGUID, DefCashAccGUID, DefStoreGUID, BillType, DefPrice, IsAutoEntry, IsInput, IsUnity, IsPrice, IsNotes, Type) values ('87eb956a-220c-4709-9ba6-4e5e9ec724cc', 3, '3', 'Returned purchase', 'مرتجع شراء', 1, 3, '2842ac64-2873-42d9-8eca-5dbf323e4ce3', 'e6a29055-00c0-4095-bb6e-f2ead2da1c6c', '4aed768f-053b-4d9f-b07d-42a408c66425', 2, 0, 1, 0, 1, 1, 1, 1)
GO
insert into BillsPatterns (GUID, Number, Code, Name, LatinName, IsView, Ord, DefBillAccGUID, DefCashAccGUID, DefStoreGUID, BillType, DefPrice, IsAutoEntry, IsInput, IsUnity, IsPrice, IsNotes, Type) values ('c26a7f85-261e-4086-b908-536bc7170ffe', 4, '4', 'Returned sales', 'مرتجع مبيع', 1, 4, '432bf919-cb5b-4246-8ee9-2b6ef4f1c087', 'e6a29055-00c0-4095-bb6e-f2ead2da1c6c', '4aed768f-053b-4d9f-b07d-42a408c66425', 3, 6, 1, 1, 1, 1, 1, 1)
GO
insert into BillsPatterns (GUID, Number, Code, Name, LatinName, IsView, Ord, DefBillAccGUID, DefCashAccGUID, DefStoreGUID, BillType, DefPrice, IsAutoEntry, IsInput, IsUnity, IsPrice, IsNotes, Type) values ('8DC7CE8C-5275-5CD9-B2DD-89FD4D713CF2', 5, '5', 'First period inventory', 'بضاعة أول المدة', 1, 5, '7a6a6172-8912-405d-92a5-7059e5464f4f', 'e6a29055-00c0-4095-bb6e-f2ead2da1c6c', '4aed768f-053b-4d9f-b07d-42a408c66425', 4, 0, 1, 1, 1, 1, 1, 2)
GO
insert into BillsPatterns (GUID, Number, Code, Name, LatinName, IsView, Ord, DefBillAccGUID, DefCashAccGUID, DefStoreGUID, BillType, DefPrice, IsAutoEntry, IsInput, IsUnity, IsPrice, IsNotes, Type) values ('8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2', 6, '6', 'Store input', 'إدخال مستودع', 1, 6, '00000000-0000-0000-0000-000000000000', 'e6a29055-00c0-4095-bb6e-f2ead2da1c6c', '4aed768f-053b-4d9f-b07d-42a408c66425', 4, 0, 0, 1, 1, 1, 1, 2)
GO
insert into BillsPatterns (GUID, Number, Code, Name, LatinName, IsView, Ord, DefBillAccGUID, DefCashAccGUID, DefStoreGUID, BillType, DefPrice, IsAutoEntry, IsInput, IsUnity, IsPrice, IsNotes, Type) values ('8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2', 7, '7', 'Store output', 'إخراج مستودع', 1, 7, '00000000-0000-0000-0000-000000000000', 'e6a29055-00c0-4095-bb6e-f2ead2da1c6c', '4aed768f-053b-4d9f-b07d-42a408c66425', 5, 0, 0, 0, 1, 1, 1, 2)
GO
insert into BondsPatterns (GUID, Number, Code, Name, LatinName, IsView, Ord, DefAccGUID, DefAccFaceGUID, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, Type) values ('142cb1b0-4c8b-46aa-95bd-aa0bd4170b42', 4, '4', 'Cash movement', 'حركة الصندوق', 1, 4, 'e6a29055-00c0-4095-bb6e-f2ead2da1c6c', '00000000-0000-0000-0000-000000000000', 1, 1, 1, 1, 2)
GO

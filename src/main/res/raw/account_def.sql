insert into Accounts (GUID, Number, Code, Name, LatinName, IsView, ParentGUID, Type) values ('296c2201-5214-48c6-938c-b5fe976a0220', 1, '1', 'Assets', 'الأصول', 1, '00000000-0000-0000-0000-000000000000', 1)
GO
insert into Accounts (GUID, Number, Code, Name, LatinName, IsView, ParentGUID, Type) values ('e6a29055-00c0-4095-bb6e-f2ead2da1c6c', 2, '11', 'Cash box', 'الصندوق', 1, '296c2201-5214-48c6-938c-b5fe976a0220', 1)
GO
insert into Accounts (GUID, Number, Code, Name, LatinName, IsView, ParentGUID, Type) values ('efba0afc-7fac-43da-8aec-3a2fd1419c38', 3, '12', 'Customers', 'العملاء', 1, '296c2201-5214-48c6-938c-b5fe976a0220', 1)
GO
insert into Accounts (GUID, Number, Code, Name, LatinName, IsView, ParentGUID, Type) values ('3d3e72a3-3c83-4a33-8f53-4ad92e2d97c3', 4, '2', 'Expenses', 'المصاريف', 1, '00000000-0000-0000-0000-000000000000', 1)
GO
insert into Accounts (GUID, Number, Code, Name, LatinName, IsView, ParentGUID, Type) values ('dc001509-ffd1-41ba-b9cf-8491b711fd3f', 5, '3', 'Revenue', 'الإيرادات', 1, '00000000-0000-0000-0000-000000000000', 1)
GO
insert into Customers (GUID, Number, Code, Name, LatinName, IsView, AccountGUID) values ('e7f21f09-86ba-4784-be31-7e13bb6a9492', 1, '1', 'Cash customer', 'زبون نقدي', 1, 'e6a29055-00c0-4095-bb6e-f2ead2da1c6c')
GO
insert into Stores (GUID, Number, Code, Name, LatinName, IsView) values ('4aed768f-053b-4d9f-b07d-42a408c66425', 1, '1', 'Main store', 'المستودع الرئيسي', 1)
GO
insert into BondsPatterns (GUID, Number, Code, Name, LatinName, IsView, Ord, DefAccGUID, DefAccFaceGUID, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, Type) values ('8DD7CE8C-6275-6CD1-B2DD-89FD4D713CF2', 1, '1', 'Revenue', 'إيرادات', 1, 1, 'e6a29055-00c0-4095-bb6e-f2ead2da1c6c', 'dc001509-ffd1-41ba-b9cf-8491b711fd3f', 1, 1, 1, 1, 0)
GO
insert into BondsPatterns (GUID, Number, Code, Name, LatinName, IsView, Ord, DefAccGUID, DefAccFaceGUID, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, Type) values ('8DD7CE8C-6276-6CD1-B2DD-89FD4D713CF2', 2, '2', 'Expenses', 'مصاريف', 1, 2, 'e6a29055-00c0-4095-bb6e-f2ead2da1c6c', '3d3e72a3-3c83-4a33-8f53-4ad92e2d97c3', 1, 1, 1, 1, 0)
GO
insert into BondsPatterns (GUID, Number, Code, Name, LatinName, IsView, Ord, DefAccGUID, DefAccFaceGUID, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, Type) values ('8DD7CE8C-6273-6CD1-B2DD-89FD4D713CF2', 3, '3', 'Journal voucher', 'سند قيد', 1, 3, 'e6a29055-00c0-4095-bb6e-f2ead2da1c6c', '00000000-0000-0000-0000-000000000000', 1, 1, 1, 1, 1)
GO

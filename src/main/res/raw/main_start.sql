insert into Users (GUID, Number, Code, Name, LatinName, IsView, Password, IsAdmin) values ('8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', 1, '1', 'admin', 'المدير', 1, '', 1)
GO
insert into Printers (GUID, Number, Code, Name, LatinName, IsView, Ord, Company, Contact, IsPrintImage) values ('8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2', 1, '1', 'General printer', 'الطابعة العامة', 1, 1, 0, 0, 1)
GO

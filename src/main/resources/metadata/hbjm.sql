-- Tables the grade and level range dialogs query: records with their sequence, and the schemes each belongs to.
create table if not exists t_hbjm_jobgrade (fid bigint primary key, fjobgradeseq int);
create table if not exists t_hbjm_jobgradescmmul (fid bigint, fbasedataid bigint);
create table if not exists t_hbjm_joblevel (fid bigint primary key, fjoblevelseq int);
create table if not exists t_hbjm_joblevelscmmul (fid bigint, fbasedataid bigint);
